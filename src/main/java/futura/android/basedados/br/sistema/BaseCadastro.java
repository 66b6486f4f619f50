package futura.android.basedados.br.sistema;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

/**
 * A record of one table (named by {@link ORMTable} on the class): each TrackableField marked with
 * {@link ORMField} is a column. The kind of a column is the type the TrackableField holds:
 * Integer, Long, Float, Double, String, Boolean ('S'/'N'), Date, an enum (its ordinal) or another
 * record (a foreign key: its id).
 */
public abstract class BaseCadastro
{
  public enum BaseCadastroState { LOADING, BROWSING }

  /** Told of each column set outside LOADING, with the column name and the new value. */
  public interface FieldOnChangeListener
  {
    void onChange(String field, Object value);
  }

  private static final String FORMATO_DATA = "yyyy-MM-dd";
  private static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";

  @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
  protected TrackableField<Integer> Id = new TrackableField<>(null);

  private BaseCadastroState mState = BaseCadastroState.BROWSING;
  private final List<FieldOnChangeListener> mListeners = new ArrayList<>();
  private List<Campo> mCampos;

  /** One column: its field, annotation, held type and the value it had when first used. */
  private static class Campo
  {
    Field field;
    ORMField orm;
    Class<?> tipo;
    Object inicial;
  }

  public BaseCadastroState getState() { return mState; }

  public void setState(BaseCadastroState state) { mState = state; }

  public void addFieldOnChangeListener(FieldOnChangeListener listener) { mListeners.add(listener); }

  public void removeFieldOnChangeListener(FieldOnChangeListener listener) { mListeners.remove(listener); }

  public Integer getId() { return Id.get(); }

  public void setId(Integer id) { Id.set(id); }

  /** Sets the field and, unless the record is LOADING, tells the listeners. */
  protected <T> void setField(TrackableField<T> field, T value)
  {
    List<Campo> campos = getCampos();
    field.set(value);
    if (mState == BaseCadastroState.LOADING || mListeners.isEmpty())
      return;
    for (Campo campo : campos)
    {
      if (get(campo) == field)
      {
        for (FieldOnChangeListener listener : new ArrayList<>(mListeners))
          listener.onChange(campo.orm.FieldName(), value);
        return;
      }
    }
  }

  /** Defaults of a new record; subclasses add theirs. */
  public void SetDefault() { }

  public void Novo() { Novo(true); }

  /** Back to a new, empty record (id null): every column as it was first, then SetDefault when asked. */
  public void Novo(boolean pSetDefault)
  {
    BaseCadastroState anterior = mState;
    mState = BaseCadastroState.LOADING;
    try
    {
      for (Campo campo : getCampos())
      {
        if (campo.inicial instanceof BaseCadastro)
          ((BaseCadastro) campo.inicial).Novo();
        get(campo).set(campo.inicial);
      }
    }
    finally
    {
      mState = anterior;
    }
    if (pSetDefault)
      SetDefault();
  }

  public String getTableName()
  {
    for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
    {
      ORMTable table = c.getAnnotation(ORMTable.class);
      if (table != null)
        return table.TableName();
    }
    throw new IllegalStateException(getClass().getName() + " sem @ORMTable");
  }

  /** Loads the row with this id; null, 0 or an absent row leave a new record and return false. */
  public boolean LoadDB(Integer id)
  {
    Novo(false);
    if (id == null || id == 0)
      return false;
    Cursor c = BaseDados.getInstance().select("select * from " + getTableName() + " where _id = ?", new String[] { id.toString() });
    if (c == null)
      return false;
    mState = BaseCadastroState.LOADING;
    try
    {
      for (Campo campo : getCampos())
      {
        int coluna = c.getColumnIndex(campo.orm.FieldName());
        if (coluna >= 0 && !c.isNull(coluna))
          carregar(campo, c, coluna);
      }
    }
    finally
    {
      c.close();
      mState = BaseCadastroState.BROWSING;
    }
    return true;
  }

  public void Save() throws Exception { Save(true); }

  /**
   * Inserts the record (a new one gets a local, negative id) or updates its row. With pReplicar
   * the change is queued for the server.
   */
  public void Save(boolean pReplicar) throws Exception
  {
    BaseDados bd = BaseDados.getInstance();
    String tabela = getTableName();
    ContentValues valores = getContentValues();
    String operacao;
    bd.StartTransaction();
    try
    {
      if (getId() != null && getId() != 0 && bd.isExists(tabela, getId()))
      {
        bd.update(tabela, valores, "_id = ?", new String[] { getId().toString() });
        operacao = "U";
      }
      else
      {
        if (getId() == null || getId() == 0)
          Id.set(bd.novoIdLocal(tabela));
        valores.put("_id", getId());
        bd.insertOrThrow(tabela, valores);
        operacao = "I";
      }
      if (pReplicar)
        bd.registrarAlteracao(tabela, getId().toString(), getMasterValue(), operacao);
      bd.CommitTransaction();
    }
    catch (Exception ex)
    {
      bd.RollbackTransaction();
      throw ex;
    }
  }

  /** Deletes the record's row and queues the deletion for the server. */
  public void Delete() throws Exception
  {
    BaseDados bd = BaseDados.getInstance();
    bd.delete(getTableName(), "_id = ?", new String[] { String.valueOf(getId()) });
    bd.registrarAlteracao(getTableName(), String.valueOf(getId()), getMasterValue(), "D");
  }

  /** Key of the master row (e.g. the order of an item), queued with each change; null for none. */
  protected String getMasterValue() { return null; }

  /** The columns and their values, without _id. */
  public ContentValues getContentValues()
  {
    ContentValues valores = new ContentValues();
    for (Campo campo : getCampos())
    {
      String nome = campo.orm.FieldName();
      if (nome.equalsIgnoreCase("_id"))
        continue;
      Object valor = get(campo).get();
      if (valor instanceof BaseCadastro)
      {
        Integer id = ((BaseCadastro) valor).getId();
        valor = (id == null || id == 0) ? null : id;
      }
      if (valor == null)
        valores.putNull(nome);
      else if (valor instanceof Integer || valor instanceof Long || valor instanceof Short)
        valores.put(nome, ((Number) valor).longValue());
      else if (valor instanceof Float || valor instanceof Double)
        valores.put(nome, ((Number) valor).doubleValue());
      else if (valor instanceof Boolean)
        valores.put(nome, ((Boolean) valor) ? "S" : "N");
      else if (valor instanceof Date)
        valores.put(nome, formato(campo).format((Date) valor));
      else if (valor instanceof Enum)
        valores.put(nome, ((Enum<?>) valor).ordinal());
      else
        valores.put(nome, valor.toString());
    }
    return valores;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void carregar(Campo campo, Cursor c, int coluna)
  {
    TrackableField field = get(campo);
    Class<?> tipo = campo.tipo;
    if (BaseCadastro.class.isAssignableFrom(tipo))
    {
      BaseCadastro registro = (BaseCadastro) field.get();
      if (registro == null)
      {
        registro = novo(tipo);
        field.set(registro);
      }
      registro.LoadDB(c.getInt(coluna));
    }
    else if (tipo == Integer.class)
      field.set(c.getInt(coluna));
    else if (tipo == Long.class)
      field.set(c.getLong(coluna));
    else if (tipo == Float.class)
      field.set(c.getFloat(coluna));
    else if (tipo == Double.class)
      field.set(c.getDouble(coluna));
    else if (tipo == Boolean.class)
      field.set("S".equalsIgnoreCase(c.getString(coluna)));
    else if (tipo == Date.class)
      field.set(lerData(c.getString(coluna)));
    else if (tipo.isEnum())
      field.set(tipo.getEnumConstants()[c.getInt(coluna)]);
    else
      field.set(c.getString(coluna));
  }

  private static BaseCadastro novo(Class<?> tipo)
  {
    try
    {
      return (BaseCadastro) tipo.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private static Date lerData(String texto)
  {
    try
    {
      return new SimpleDateFormat(texto.length() > 10 ? FORMATO_DATA_HORA : FORMATO_DATA, Locale.US).parse(texto);
    }
    catch (java.text.ParseException ex)
    {
      return null;
    }
  }

  private static SimpleDateFormat formato(Campo campo)
  {
    return new SimpleDateFormat(campo.orm.Tipo() == ORMField.BaseDadosFieldTipo.DATE ? FORMATO_DATA : FORMATO_DATA_HORA, Locale.US);
  }

  @SuppressWarnings("rawtypes")
  private TrackableField get(Campo campo)
  {
    try
    {
      return (TrackableField) campo.field.get(this);
    }
    catch (IllegalAccessException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /** The record's columns, subclass first; their values now are the ones Novo goes back to. */
  private List<Campo> getCampos()
  {
    if (mCampos != null)
      return mCampos;
    List<Campo> campos = new ArrayList<>();
    for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
    {
      for (Field field : c.getDeclaredFields())
      {
        ORMField orm = field.getAnnotation(ORMField.class);
        if (orm == null || !TrackableField.class.isAssignableFrom(field.getType()))
          continue;
        field.setAccessible(true);
        Campo campo = new Campo();
        campo.field = field;
        campo.orm = orm;
        campo.tipo = tipoDe(field);
        campo.inicial = get(campo).get();
        campos.add(campo);
      }
    }
    mCampos = campos;
    return campos;
  }

  private static Class<?> tipoDe(Field field)
  {
    Type tipo = field.getGenericType();
    if (tipo instanceof ParameterizedType)
    {
      Type argumento = ((ParameterizedType) tipo).getActualTypeArguments()[0];
      if (argumento instanceof ParameterizedType)
        argumento = ((ParameterizedType) argumento).getRawType();
      if (argumento instanceof Class)
        return (Class<?>) argumento;
    }
    return Object.class;
  }
}
