package unnamed;

/** Who a ReadTask and its FrameParser report to; the readers here call nothing on it. */
public interface ProtocolListener {
}
