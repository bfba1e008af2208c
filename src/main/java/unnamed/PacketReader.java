/*
 * Runs a polling loop that reads bytes from a ByteSource, feeds them into its FrameParser and
 * answers each parsed frame over a SerialChannel. A command frame (cmd 2) is written back to the
 * channel without its first and last data byte and sets channel status 1. A NAK frame (cmd 3) sets
 * status 2 and writes two zero bytes. The constructor marks the channel not ready and gives the
 * parser the listener. readLoop sets status 0 on start and runs until stop clears running or the
 * thread is interrupted.
 */
package unnamed;

public class PacketReader implements ReadTask{
    private ProtocolListener listener = null;
    /**
     * Each reader has its own parser, so a new reader does not affect readers already running.
     */
    private FrameParser parser;
    /**
     * Volatile so the loop sees a stop called from another thread on its next pass, possibly after
     * finishing a 10 ms sleep.
     */
    private volatile boolean running = true;
    private ByteSource source = null;
    SerialChannel channel = null;

    private ParserConfig config;
    private Boolean flag;
    static Logger log = Logger.getLogger(PacketReader.class);
    public PacketReader(ProtocolListener listener,ByteSource source,SerialChannel channel, Boolean flag, ParserConfig config) {
        this.listener = listener;
        this.source = source;
        this.channel = channel;
        this.channel.setReady(false);
        this.flag = flag;
        this.config = config;
        parser = new FrameParser(this.config);
        parser.setListener(this.listener);
    }

    @Override
    public void readLoop() {
    	this.channel.status = 0;
        byte[] buffer = null;
        while (running) 
        {
            // An exception is logged and polling goes on; an interrupt ends the loop.
            try 
            {
            	if( this.source.available() <= 0)
            	{
            		Thread.sleep(10) ;
            		continue;
            	}
            	else
            	{
	                int c = -1;
	                // The first read takes the array that readBytes returns; later reads refill
	                // that same array, so each is capped at its length, and c tells the parser how
	                // many bytes are new.
	                if(buffer == null)
	                {
	                	buffer = this.source.readBytes();
	                	c = (buffer == null)?-1 : buffer.length;
	                }else
	                {
	                	c = source.read(buffer);
	                }
	                parser.append(buffer, c);
	                parser.setFlag(flag);
                    // Every frame already parsed is handled before the next read.
                    FrameParser.Frame frame;
	                while((frame = parser.nextFrame()) != null)
	                {
	                	if(frame.cmd == 2) // command frame
	                	{
	                		byte[] tmp = frame.data ;
	                    	// Example: data of 5 bytes sends bytes 1 to 3, leaving out the first
	                    	// and last byte.
	                    	byte[] data = new byte[tmp.length - 2];
	                    	System.arraycopy(tmp, 1, data, 0, data.length);
	                    	this.channel.write(data, 0, data.length);
	                    	this.channel.status = 1;
	                	}
	                	else if( frame.cmd == 3) // NAK response
	                	{
	                		this.channel.status = 2;
	                		byte[] data = new byte[2];
	                		this.channel.write(data, 0, data.length);
	                	}
	                	
	                }
            	}
                
            } 
            catch(InterruptedException e)
            {
            	// Restores the interrupt flag so the caller of readLoop can still see it.
            	Thread.currentThread().interrupt();
            	break;
            }
            catch(Exception e)
            {
            	log.error("Read loop error " + e);
            }
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void setListener(ProtocolListener l) {
        // Both the reader and its parser get the new listener, so later frames go to it.
        listener = l;
        parser.setListener(listener);
    }
}
