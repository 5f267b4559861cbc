package com.privilin.hmcp.business;

/**
 * <p>The SDK's WebSockets: access (service messages), instance input, instance ws server and
 * transfer.</p>
 */
public interface IWebSocket {

    /**
     * The observer ({@link java.util.Observer}) hears every text message of that socket.
     */
    void addObserver(WebSocketManager.WebSocketType type, Object observer);

    /**
     * Removes every observer and handler, so that nothing is called back any more.
     */
    void cleanOberver();

    /**
     * Closes every socket.
     */
    void disconnect();

    /**
     * In WebSocketManager, connecting replaces any socket of that type, and the handler is called
     * back on the main looper.
     */
    void connect2Access(String url, WebSocketManager.SimpleInstanceConnectionHandler handler);

    void connect2Instance(String url, WebSocketManager.SimpleInstanceConnectionHandler handler);

    void connect2InstanceWsServer(String url, WebSocketManager.SimpleInstanceConnectionHandler handler);

    void connect2Transfer(String url, TransferHelper transferHelper);

    void disconnect2Access();

    void disconnect2Instance();

    void disconnect2InstanceWsServer();

    void disconnect2Transfer();

    /**
     * False for a type that was never connected or has been closed.
     */
    boolean isConnect(WebSocketManager.WebSocketType type);

    /**
     * False when there is no socket of that type or the connection refuses the text.
     */
    boolean sendTextMessage(WebSocketManager.WebSocketType type, String message);

    boolean sendTextMessage(WebSocketManager.WebSocketType type, String message, boolean needAck);

    boolean sendBinaryMessage(WebSocketManager.WebSocketType type, byte[] data);

    /**
     * Time (ms) of the last input sent to the instance, 0 before any.
     */
    long getLastUserOperationTimestamp();
}
