// Stand-in for the reader SDK's SwipeState: what SwiperController is waiting for (0 a card, 1 a PIN).
package unnamed;

public class SwipeState {

    public static int swapCardStatus;
}
