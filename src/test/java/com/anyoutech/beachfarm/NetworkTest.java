/*
 * Runs Netsfs against a GameServer on a loopback port. Before each test it launches a fresh
 * activity and sets player alice for zone Zone and room Room; after each test it disconnects and
 * closes the server. Netsfs answers on other threads, so each test waits with Start.await on the
 * server's room membership, on Netsfs.sfsClient, or on NativeGame.calls, which records the connect
 * mode string, join notices and response maps. Other players are plain SmartFox clients that log
 * in and create or join rooms on the same server themselves.
 */
package com.anyoutech.beachfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrizo.chat.Netsfs;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import example.Start;
import gameserver.GameServer;
import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.RoomSettings;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private GameServer server;

    @Before
    public void start() throws Exception {
        // NativeGame.calls is static and shared across tests, so counts such as joined() start
        // from zero.
        NativeGame.calls.clear();
        server = new GameServer();
        Start.launch();
        setipZone("alice", "Room", "2");
    }

    @After
    public void stop() throws Exception {
        // Netsfs keeps its client in statics that outlive the test; disconnecting first releases
        // it before the server stops.
        Netsfs.disconnect();
        server.close();
    }

    private void setipZone(String user, String room, String usernumber) {
        // The user count goes in as a string; connectLogsIn... shows "1" capping the created room
        // at one user.
        Netsfs.setipZone("127.0.0.1", String.valueOf(server.getPort()), "Zone", room, user, usernumber, Netsfs.getSFSObject());
    }

    private static long joined() {
        // Only exact "joinRoomSuccess on GLThread" entries count; other strings and the response
        // maps are skipped.
        return NativeGame.calls.stream().filter("joinRoomSuccess on GLThread"::equals).count();
    }

    private static List<Object> responses() {
        // Responses from the server reach the game as maps, while every other recorded call is a
        // string.
        return NativeGame.calls.stream().filter(call -> call instanceof Map).collect(Collectors.toList());
    }

    private void connectAndJoin() throws InterruptedException {
        Netsfs.connect();
        // Waits for both sides: the server lists alice in Room, and the game has received a join
        // notice.
        Start.await(() -> server.usersIn("Zone", "Room").contains("alice") && joined() > 0);
    }

    /** Another player, logged in to the zone on a client of its own, in the room when one is named. */
    private SmartFox player(String name, RoomSettings create, String join) throws InterruptedException {
        SmartFox player = new SmartFox(false);
        player.connect("127.0.0.1", server.getPort());
        // Sending before the connection is up would be lost, so the test waits for the socket to
        // connect.
        Start.await(player::isConnected);
        player.send(new LoginRequest(name, "", "Zone", null));
        if (create != null) player.send(new CreateRoomRequest(create, true));
        if (join != null) player.send(new JoinRoomRequest(join));
        String room = create != null ? create.getName() : join;
        // Waits only when a room was named; with no room, the player returns without waiting for
        // the login to finish.
        if (room != null) Start.await(() -> server.usersIn("Zone", room).contains(name));
        return player;
    }

    private static RoomSettings room(String name, int maxUsers) {
        RoomSettings settings = new RoomSettings(name);
        settings.setMaxUsers(maxUsers);
        return settings;
    }

    @Test
    public void connectLogsInAndCreatesTheRoomCappedAtUsernumber() throws Exception {
        // A count of 1 makes Netsfs create Room with room for one user, so bob's later join must
        // be refused.
        setipZone("alice", "Room", "1");
        connectAndJoin();
        // The test expects two join notices when Netsfs creates the room itself; only one comes
        // when it joins an existing room.
        Start.await(() -> joined() == 2);
        // The first thing the game hears is the connect mode.
        assertEquals("nativeConnectMode socket", NativeGame.calls.get(0));
        assertTrue(Netsfs.isConnected());
        SmartFox bob = player("bob", null, null);
        List<BaseEvent> refused = new CopyOnWriteArrayList<>();
        bob.addEventListener("roomJoinError", refused::add);
        bob.send(new JoinRoomRequest("Room"));
        // Passes only once bob receives roomJoinError from the full room.
        Start.await(() -> !refused.isEmpty());
    }

    @Test
    public void connectJoinsARoomTheZoneHas() throws Exception {
        // Bob creates Room with room for five first, so Netsfs joins the existing room instead of
        // creating it.
        player("bob", room("Room", 5), null);
        connectAndJoin();
        assertEquals(Set.of("alice", "bob"), server.usersIn("Zone", "Room"));
        assertEquals(1, joined());
    }

    @Test
    public void sendReachesTheRoom() throws Exception {
        connectAndJoin();
        // A null parameter object is still sent and answered, so two responses follow these two
        // sends.
        Netsfs.send("chat", null);
        Netsfs.send("ping", Netsfs.getSFSObject());
        Start.await(() -> responses().size() == 2);
        // The ping sent with an empty object comes back with an empty params map.
        assertEquals(Map.of("cmd", "ping", "params", Map.of()), responses().get(1));

        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, send releases the client at once, which the next line checks
        // without waiting.
        Netsfs.send("ping", Netsfs.getSFSObject());
        assertNull(Netsfs.sfsClient);
    }

    @Test
    public void responsesReachTheGameConverted() throws Exception {
        connectAndJoin();
        ISFSObject inner = Netsfs.getSFSObject();
        inner.putBool("no", false);
        ISFSArray list = Netsfs.getSFSArray();
        list.addBool(true);
        list.addInt(3);
        list.addUtfString("x");
        list.addByteArray(new byte[] {5});
        list.addSFSObject(inner);
        Collection<Integer> ids = Netsfs.getIntArray();
        Netsfs.addToIntArray(ids, 7);
        Netsfs.addToIntArray(ids, 8);
        ISFSObject message = Netsfs.getSFSObject();
        message.putBool("ok", true);
        message.putInt("coins", 12);
        message.putUtfString("text", "hi");
        message.putIntArray("ids", ids);
        message.putByteArray("bytes", new byte[] {1, -2});
        message.putUtfStringArray("names", List.of("a", "b"));
        message.putSFSObject("inner", inner);
        message.putSFSArray("list", list);
        Netsfs.send("chat", message);
        Start.await(() -> responses().size() == 2);
        // Conversion example: true becomes "1" and false "0", ints become decimal strings, the
        // bytes {1, -2} become ["1", "-2"], nested objects become maps and arrays become lists, at
        // any depth.
        Map<String, Object> params = Map.of("ok", "1", "coins", "12", "text", "hi", "ids", List.of("7", "8"),
                "bytes", List.of("1", "-2"), "names", List.of("a", "b"), "inner", Map.of("no", "0"),
                "list", List.of("1", "3", "x", List.of("5"), Map.of("no", "0")));
        // One send gives two responses with the same params: first one with cmd "cmd", then one
        // with cmd "chat".
        assertEquals(List.of(Map.of("cmd", "cmd", "params", params), Map.of("cmd", "chat", "params", params)), responses());

        // A ping from another player in the room reaches the game too, again as a "cmd" response
        // followed by the command's own, with empty params.
        player("bob", null, "Room").send(new ExtensionRequest("ping", null));
        Start.await(() -> responses().size() == 4);
        assertEquals(List.of(Map.of("cmd", "cmd", "params", Map.of()), Map.of("cmd", "ping", "params", Map.of())),
                responses().subList(2, 4));
    }

    @Test
    public void isConnectedOnlyWhileConnected() throws Exception {
        assertFalse(Netsfs.isConnected());
        synchronized (NativeGame.class) {
            // The connection event waits here, in nativeConnectMode, so the client is still connecting.
            Netsfs.connect();
            // The 100 ms gives the connection thread time to block; isConnected must still report
            // false while it waits.
            Thread.sleep(100);
            assertFalse(Netsfs.isConnected());
        }
        Start.await(() -> joined() > 0);
        assertTrue(Netsfs.isConnected());
        Netsfs.disconnect();
        // disconnect clears the connection at once, with no wait.
        assertFalse(Netsfs.isConnected());
    }

    @Test
    public void disconnectReleasesTheClientAndConnectBuildsANewOne() throws Exception {
        connectAndJoin();
        SmartFox first = Netsfs.sfsClient;
        Netsfs.connect();
        // Connecting while connected keeps the existing client.
        assertSame(first, Netsfs.sfsClient);
        Netsfs.disconnect();
        assertNull(Netsfs.sfsClient);
        assertFalse(first.isConnected());
        // The server must drop alice before the reconnect, or the new login could meet the old
        // session.
        Start.await(() -> server.usersIn("Zone", "Room").isEmpty());
        Netsfs.connect();
        assertNotSame(first, Netsfs.sfsClient);
        Start.await(() -> server.usersIn("Zone", "Room").contains("alice"));
    }

    @Test
    public void logoutIsAnsweredAndReleasesTheClient() throws Exception {
        connectAndJoin();
        Netsfs.logout();
        Start.await(() -> Netsfs.sfsClient == null);
        assertEquals(Set.of(), server.usersIn("Zone", "Room"));
    }

    @Test
    public void leaveRoomLeavesTheRoom() throws Exception {
        connectAndJoin();
        Netsfs.LeaveRoom();
        Start.await(() -> server.usersIn("Zone", "Room").isEmpty());
        assertTrue(Netsfs.isConnected());
    }

    @Test
    public void errorsReleaseTheClient() throws Exception {
        // Another client already holds the name alice in Room, which has room for one user, so
        // Netsfs's attempt fails and releases its client.
        player("alice", room("Room", 1), null);
        Netsfs.connect();
        Start.await(() -> Netsfs.sfsClient == null);

        // Carol logs in, but Room is full, so the join fails: the client is released and no join
        // notice reaches the game.
        setipZone("carol", "Room", "2");
        Netsfs.connect();
        Start.await(() -> Netsfs.sfsClient == null);
        assertEquals(Set.of("alice"), server.usersIn("Zone", "Room"));
        assertEquals(0, joined());

        // Room Other does not exist yet, so Netsfs creates and joins it; closing the server then
        // drops the connection and releases the client.
        setipZone("carol", "Other", "2");
        Netsfs.connect();
        Start.await(() -> joined() > 0);
        server.close();
        Start.await(() -> Netsfs.sfsClient == null);

        // With the server closed, the connection itself fails and the client is released again.
        Netsfs.connect();
        Start.await(() -> Netsfs.sfsClient == null);
        // Four connect calls in this test, each reporting its connect mode once, whether it
        // succeeded or failed.
        assertEquals(4, NativeGame.calls.stream().filter("nativeConnectMode socket"::equals).count());
    }
}
