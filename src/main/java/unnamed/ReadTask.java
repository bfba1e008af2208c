package unnamed;

/** A loop that reads frames until stopped, telling its listener. */
public interface ReadTask {
    void readLoop();

    void stop();

    void setListener(ProtocolListener listener);
}
