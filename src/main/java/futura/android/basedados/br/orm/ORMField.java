package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A column of a BaseCadastro record, put on a TrackableField. A ForeignKey field holds another
 * record and stores its id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMField
{
  enum BaseDadosFieldTipo { INTEGER, FLOAT, STRING, DATE, DATETIME, BOOLEAN }

  String FieldName();

  boolean ForeignKey() default false;

  BaseDadosFieldTipo Tipo() default BaseDadosFieldTipo.STRING;

  int Tamanho() default 0;
}
