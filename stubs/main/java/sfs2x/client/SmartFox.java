/*
 * Replacement for the SmartFoxServer 2X Java client (no registry serves it), written from this
 * game's calls: a TCP connection that writes each request to the server and dispatches each
 * event the server sends to the listeners added for its type. The wire format is its own: Java
 * serialization of requests and events. The socket engine and its socket are the client itself.
 */
package sfs2x.client;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final Set<String> rooms = ConcurrentHashMap.newKeySet();
    private Socket socket;
    private ObjectOutputStream out;
    private volatile boolean disconnected = false;

    /**
     * The debug flag is ignored here, while the SmartFox client turns on its debug logging with
     * it.
     */
    public SmartFox(boolean debug) {
    }

    /** Kept for the caller; no HTTP tunnel is written, so the client always uses the socket. */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    public String getConnectionMode() {
        return "socket";
    }

    public SmartFox getSocketEngine() {
        return this;
    }

    public SmartFox getSocket() {
        return this;
    }

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    /** The zone's room of that name, known from the login answer and from roomAdd, else null. */
    public String getRoomByName(String name) {
        // Gives back the name itself, not a Room object as the SmartFox client does.
        return rooms.contains(name) ? name : null;
    }

    public void connect(String host, int port) {
        Thread thread = new Thread(() -> {
            Socket connection;
            try {
                connection = new Socket(host, port);
                synchronized (this) {
                    socket = connection;
                    out = new ObjectOutputStream(connection.getOutputStream());
                    out.flush();
                }
            } catch (IOException e) {
                dispatch("connection", Map.of("success", false));
                return;
            }
            if (disconnected) {
                disconnect();
                return;
            }
            dispatch("connection", Map.of("success", true));
            read(connection);
        }, "SmartFox");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private void read(Socket connection) {
        try {
            ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
            while (true) {
                BaseEvent event = (BaseEvent) in.readObject();
                Map<String, Object> arguments = event.getArguments();
                if (arguments.get("rooms") != null) rooms.addAll((Collection<String>) arguments.get("rooms"));
                if (event.getType().equals("roomAdd")) rooms.add((String) arguments.get("room"));
                // Callers compare event types with ==, so each type is handed on as its literal.
                dispatch(event.getType().intern(), arguments);
            }
        } catch (IOException | ClassNotFoundException e) {
            if (!disconnected) {
                close();
                dispatch("connectionLost", new HashMap<>());
            }
        }
    }

    private void dispatch(String type, Map<String, Object> arguments) {
        BaseEvent event = new BaseEvent(type, arguments);
        for (IEventListener listener : listeners.getOrDefault(type, List.of())) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void send(IRequest request) {
        if (!isConnected()) return;
        try {
            out.writeObject(request);
            out.reset();
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Closes the connection; no connectionLost follows. */
    public void disconnect() {
        // The SmartFox client dispatches connectionLost after disconnect, and this stub never
        // does.
        disconnected = true;
        close();
    }

    private synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
