package melbeTec.controleacesso;

/**
 * A module (screen or action) whose access is granted per user: the id is the sys_modulo row.
 */
public class ModuloAcesso {
    private final int mId;
    private final String mDescricao;

    public ModuloAcesso(int id, String descricao) {
        mId = id;
        mDescricao = descricao;
    }

    public int getId() { return mId; }

    public String getDescricao() { return mDescricao; }
}
