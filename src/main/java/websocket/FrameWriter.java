package websocket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Builds masked client frames and queues them for the writer thread; send is synchronized so
 * closed/closeSent checks and queueing happen as one step.
 */
public final class FrameWriter {
    public WritableByteChannel channel;
    public final Random random = new Random();
    public volatile boolean closed = false;
    public boolean closeSent = false;
    public LinkedBlockingQueue queue;
    public SocketWriterHost host;
    public final Thread writerThread;

    public FrameWriter(SocketWriterHost host, int seqNum) {
        this.writerThread = SocketWriterHost.threadFactory.newThread(new WriterLoop(this));
        this.writerThread.setName("TubeSockWriter-" + seqNum);
        this.host = host;
        this.queue = new LinkedBlockingQueue();
    }

    /**
     * Every frame is sent as final (FIN bit set) and masked. Example: a 200-byte payload gets an
     * 8-byte header and a 208-byte buffer.
     */
    public final ByteBuffer encodeFrame(byte opcode, byte[] data) throws IOException {
        int num;
        int byteCount;
        // Header size: 2 bytes plus extended length, plus the 4-byte mask key.
        if (data.length < 126) {
            byteCount = 6;
        } else if (data.length <= 65535) {
            byteCount = 8;
        } else {
            byteCount = 14;
        }

        ByteBuffer out = ByteBuffer.allocate(data.length + byteCount);
        out.put((byte) (128 | (opcode & 255)));
        if (data.length < 126) {
            out.put((byte) (128 | data.length & 255));
        } else if (data.length <= 65535) {
            // 254 is the mask bit plus length code 126, meaning a 16-bit length follows.
            out.put((byte) 254);
            out.putShort((short) data.length);
        } else {
            // 255 is the mask bit plus code 127; the 64-bit length is written as a zero high word
            // and the int length.
            out.put((byte) 255);
            out.putInt(0);
            out.putInt(data.length);
        }

        // Client frames are masked with a random 4-byte key.
        byte[] mask = new byte[4];
        this.random.nextBytes(mask);
        out.put(mask);

        for (num = 0; num < data.length; ++num) {
            // Each payload byte is XORed with the mask byte at index num % 4, so the key repeats
            // every four bytes.
            out.put((byte) (data[num] ^ mask[num % 4]));
        }

        ((Buffer) out).flip();
        return out;
    }

    public final synchronized void send(byte opcode, byte[] data) throws IOException {
        ByteBuffer frame;
        frame = this.encodeFrame(opcode, data);
        // Once closed, only a single close frame (opcode 8) may still go out; any other frame, or
        // a second close, throws.
        if (this.closed && (this.closeSent || opcode != 8)) {
            throw new FrameStateException("Shouldn't be sending");
        }

        if (opcode == 8) {
            this.closeSent = true;
        }

        this.queue.add(frame);
    }
}
