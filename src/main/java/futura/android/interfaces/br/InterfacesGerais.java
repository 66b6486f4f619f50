package futura.android.interfaces.br;

/**
 * Types shared between the framework and the apps.
 */
public class InterfacesGerais
{
  /** Which replication classes an app runs. */
  public enum ReplicadorClasseTipo { PADRAO }
}
