// Stand-in for the arqII reader SDK's transport interface: sends one framed packet to the reader and
// hands back whatever bytes have arrived since the last call (null when none).
package android.talmeria.arqII;

public interface DataTransmit {
    int _arq_send_frame(byte[] frame);

    byte[] _arq_receive_frame();
}
