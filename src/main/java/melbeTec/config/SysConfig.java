package melbeTec.config;

import java.util.HashMap;

/**
 * Configuration of the system per empresa (company), filled by SysConfigLoader.
 */
public class SysConfig {
    private static SysConfig sInstance;

    private final HashMap<Integer, EmpresaConfig> mEmpresas = new HashMap<>();

    public static synchronized SysConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SysConfig();
        }
        return sInstance;
    }

    /** The empresa's configuration; an empresa not loaded gets the defaults. */
    public EmpresaConfig getEmpresa(Integer empresaId) {
        EmpresaConfig config = mEmpresas.get(empresaId);
        return config != null ? config : new EmpresaConfig(false);
    }

    public void setEmpresa(Integer empresaId, EmpresaConfig config) {
        mEmpresas.put(empresaId, config);
    }

    public void clear() {
        mEmpresas.clear();
    }

    public static class EmpresaConfig {
        private final boolean mValidarComanda;

        public EmpresaConfig(boolean validarComanda) {
            mValidarComanda = validarComanda;
        }

        /** When on, a comanda number must lie in one of the empresa's registered ranges. */
        public boolean validarComanda() {
            return mValidarComanda;
        }
    }
}
