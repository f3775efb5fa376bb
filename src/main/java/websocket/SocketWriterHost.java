package websocket;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The web socket that owns a FrameWriter; its thread factory makes the writer threads.
 */
public final class SocketWriterHost {

    public static ThreadFactory threadFactory = Executors.defaultThreadFactory();
}
