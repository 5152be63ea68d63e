/*
 * Stand-in for the game's server (it is not rebuilt here), started in-process on a free loopback
 * port. Zones hold users with unique names and rooms with a user cap; extension requests are
 * relayed to the sender's room. It speaks the client replacement's wire format: Java-serialized
 * requests in, events out.
 */
package gameserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.RoomSettings;

public class GameServer implements Closeable {
    private final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, Map<String, User>> zoneUsers = new HashMap<>();
    private final Map<String, Map<String, Room>> zoneRooms = new HashMap<>();
    private final Set<Socket> connections = new LinkedHashSet<>();

    private static class Room {
        final RoomSettings settings;
        final Set<User> users = new LinkedHashSet<>();

        Room(RoomSettings settings) {
            this.settings = settings;
        }
    }

    private static class User {
        final ObjectOutputStream out;
        String zone, name;
        Room room;

        User(Socket socket) throws IOException {
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
        }

        void send(String type, Map<String, Object> arguments) {
            try {
                out.writeObject(new BaseEvent(type, arguments));
                out.reset();
                out.flush();
            } catch (IOException ignored) {
                // the connection's own thread sees it end
            }
        }
    }

    public GameServer() throws IOException {
        start(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    synchronized (this) {
                        connections.add(socket);
                    }
                    start(() -> serve(socket));
                }
            } catch (IOException stopped) {
            }
        });
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The names of the users in a zone's room. */
    public synchronized Set<String> usersIn(String zone, String room) {
        Set<String> names = new TreeSet<>();
        Room found = rooms(zone).get(room);
        if (found != null) found.users.forEach(user -> names.add(user.name));
        return names;
    }

    private Map<String, Room> rooms(String zone) {
        return zoneRooms.computeIfAbsent(zone, key -> new HashMap<>());
    }

    private Map<String, User> users(String zone) {
        return zoneUsers.computeIfAbsent(zone, key -> new HashMap<>());
    }

    private void serve(Socket socket) {
        User user = null;
        try (socket) {
            user = new User(socket);
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) handle(user, (IRequest) in.readObject());
        } catch (IOException | ClassNotFoundException closed) {
        } finally {
            synchronized (this) {
                connections.remove(socket);
                if (user != null) logout(user);
            }
        }
    }

    private synchronized void handle(User user, IRequest request) {
        if (request instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) request;
            if (users(login.zoneName).containsKey(login.userName)) {
                user.send("loginError", arguments("errorMessage", "user name already logged in"));
                return;
            }
            user.zone = login.zoneName;
            user.name = login.userName;
            users(user.zone).put(user.name, user);
            user.send("login", arguments("rooms", new ArrayList<>(rooms(user.zone).keySet())));
        } else if (request instanceof CreateRoomRequest) {
            CreateRoomRequest create = (CreateRoomRequest) request;
            String name = create.settings.getName();
            if (rooms(user.zone).containsKey(name)) {
                user.send("roomCreationError", arguments("errorMessage", "room name taken"));
                return;
            }
            Room room = new Room(create.settings);
            rooms(user.zone).put(name, room);
            for (User each : users(user.zone).values()) each.send("roomAdd", arguments("room", name));
            if (create.autoJoin) join(user, room);
        } else if (request instanceof JoinRoomRequest) {
            Room room = rooms(user.zone).get(((JoinRoomRequest) request).roomName);
            if (room == null || room.users.size() >= room.settings.getMaxUsers()) {
                user.send("roomJoinError", arguments("errorMessage", "no such room, or full"));
            } else {
                join(user, room);
            }
        } else if (request instanceof LeaveRoomRequest) {
            leave(user);
        } else if (request instanceof LogoutRequest) {
            logout(user);
            user.send("logout", arguments());
        } else if (request instanceof ExtensionRequest) {
            ExtensionRequest message = (ExtensionRequest) request;
            Collection<User> to = user.room == null ? List.of(user) : user.room.users;
            for (User each : to) each.send("extensionResponse", arguments("cmd", message.extCmd, "params", message.params));
        }
    }

    private void join(User user, Room room) {
        leave(user);
        room.users.add(user);
        user.room = room;
        user.send("roomJoin", arguments("room", room.settings.getName()));
    }

    private void leave(User user) {
        if (user.room != null) user.room.users.remove(user);
        user.room = null;
    }

    private void logout(User user) {
        leave(user);
        if (user.name != null) users(user.zone).remove(user.name, user);
        user.name = null;
    }

    private static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return arguments;
    }

    /** Stops listening and closes every connection. */
    @Override
    public synchronized void close() throws IOException {
        serverSocket.close();
        for (Socket socket : connections) socket.close();
    }
}
