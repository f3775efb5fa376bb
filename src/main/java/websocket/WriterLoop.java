package websocket;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Body of the writer thread: writes the queued frames to the channel, in order, until the thread
 * is interrupted or the channel fails; a failure closes the writer.
 */
public final class WriterLoop implements Runnable {

    public final FrameWriter writer;

    public WriterLoop(FrameWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                ByteBuffer frame = (ByteBuffer) writer.queue.take();
                while (frame.hasRemaining()) {
                    writer.channel.write(frame);
                }
            }
        } catch (IOException e) {
            writer.closed = true;
        } catch (InterruptedException e) {
            // the writer thread is stopped by an interrupt
        }
    }
}
