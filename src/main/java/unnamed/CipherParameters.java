package unnamed;

/**
 * Marker for the parameters a cipher or MAC is initialised with (KeyParameter).
 */
public interface CipherParameters
{
}
