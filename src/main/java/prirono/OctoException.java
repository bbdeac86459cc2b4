package prirono;

/** A throwable without additional state. */
public class OctoException
extends Throwable {

}
