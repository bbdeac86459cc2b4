package prirono;

/*
    The NoOp SSL implementation.
 */
final class NoOpSslState extends SslState
{
    /*
        Swallow all calls.
     */
    public void receiveClose() {}
    public void writeClose() {}
}
