/*
 * Maintains one SmartFoxServer client connection on behalf of a native game layer. setipZone
 * configures it and connect starts it. connect creates the client, registers the singleton as
 * listener and opens the socket. dispatch then chains events: connection success leads to login,
 * login to joinRoom, and a room join to the native joinRoomSuccess. Error, lost-connection and
 * logout events tear the client down through disconnect, so the next connect starts fresh.
 * Extension responses are converted recursively from SFSObject and SFSArray into native dictionary
 * and array handles, then passed to nativeOnResponse through Main's runOnGLThread.
 */
package com.lanrizo.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.anyoutech.beachfarm.Main;
import com.farmbase.util.GameContext;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.RoomSettings;

public class Netsfs implements IEventListener {
	private static final boolean VERBOSE_MODE = false;
	/**
	 * Null before connect and after releaseSfsClient. Most methods check it, but login and the
	 * listener helpers dereference it directly.
	 */
	public static SmartFox sfsClient = null;
	/**
	 * Passed to the SmartFox constructor when connect creates a client.
	 */
	public static boolean debug = false;

    /**
     * True from the socket start in connect until the connection event or disconnect. While it is
     * true, connect does nothing and isConnected returns false.
     */
    private static boolean isConnecting = false;
	    
	private static Netsfs instance = null;
	/**
	 * Lazily created singleton that acts as the event listener; synchronized so simultaneous first
	 * calls share one instance.
	 */
	public static synchronized Netsfs getInstance() {
        if (instance == null) {
            instance = new Netsfs();
        }
        return instance;
    }
    
    /**
     * Defaults for the connection settings, overwritten by setipZone. connect, login and joinRoom
     * read them when called, so setipZone must come before connect to take effect.
     */
    private static String mIp="203.0.113.10";
    private static int mPort=9933;
    private static String mZone="GameRoon";
    private static String mroom="GameRoom";
    private static String username="player";
    private static int usernumber=30;
    /**
     * Parameters for the automatic login after connecting; every login call also replaces them.
     */
    private static ISFSObject sfso_data=null;
    
    /**
     * port and usenumber go through Integer.valueOf. Non-numeric text throws NumberFormatException
     * after ip is already stored, leaving the remaining settings unchanged. sfo is kept for the
     * login that follows a successful connect.
     */
    public static void setipZone(String ip,String port,String zone,
    String room,String usname,String usenumber,ISFSObject sfo)
    {
    	Log.v("sfs", "setipZone-------java----------------1----------"+mIp+":"+mPort+":"+mZone+":"+mroom);
    	mIp=ip;
    	mPort=Integer.valueOf(port);
        mZone=zone;
        mroom=room;
        username=usname;
        usernumber=Integer.valueOf(usenumber);
        sfso_data=sfo;
    	Log.v("sfs", "setipZone-------java-------------2-----------"+mIp+":"+mPort+":"+mZone+":"+mroom);
    }
    
    /**
     * Returns true only when Android reports an active network that is available. A null service
     * or no active network gives false. send uses this to drop the client when offline.
     */
    public static boolean isnet(){
		boolean isnet = false;
		ConnectivityManager connectivity = (ConnectivityManager) GameContext.getActivityInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();		
			if (networkinfo != null && networkinfo.isAvailable()){
				isnet = true;
			}
		}
		return isnet;
	}
    
	//关闭连接释放sfs
	public static void releaseSfsClient()
    {
    	// Disconnects, removes listeners and nulls the client, so a later connect builds a new
    	// one. Without a client it does nothing; isConnecting is left for disconnect to reset.
    	Log.d("Net", "Netsfs releaseSfsClient >>>>>> " + "sfs release");
    	if(sfsClient != null)
    	{
    		sfsClient.disconnect();
    		getInstance().removeListener();
    		sfsClient = null;
    	}
    }
	
	//登陆
	public static void login(ISFSObject sfso,String username)
	{
		System.out.println("[Net.login] username:" + username);
		sfso_data=sfso;
		// Needs a live client, since sfsClient is not checked. The password is empty and the zone
		// comes from setipZone.
		sfsClient.send(new LoginRequest(username,"",mZone,sfso));
    }
	/**加听监听*/
	private void addListener()
	{
		// Covers every event type dispatch handles. OnError and OnDisconnect are registered on the
		// underlying socket rather than on the client.
		sfsClient.addEventListener("connection", this);
		sfsClient.addEventListener("socketError", this);
		sfsClient.addEventListener("connectionLost", this);
		sfsClient.addEventListener("connectionRetry", this);
		sfsClient.addEventListener("connectionResume", this);
		sfsClient.getSocketEngine().getSocket().addEventListener("OnError", this);
		sfsClient.getSocketEngine().getSocket().addEventListener("OnDisconnect", this);
		sfsClient.addEventListener("extensionResponse", this);//event.params.params
		
		sfsClient.addEventListener("login",this);
	    sfsClient.addEventListener("loginError",this);
	    sfsClient.addEventListener("logout",this);
	    
		sfsClient.addEventListener("roomAdd", this);
		sfsClient.addEventListener("roomRemove", this);
		sfsClient.addEventListener("roomCreationError", this);
		sfsClient.addEventListener("roomJoin",this);
		sfsClient.addEventListener("roomJoinError",this);
		sfsClient.addEventListener("publicMessage",this);
	}
	
	/**
	 * Called only from releaseSfsClient, before the client reference is dropped.
	 */
	private void removeListener()
	{
		sfsClient.removeAllEventListeners();
	}

	/**
	 * Each event moves the sequence on or ends it: connection leads to login, login to room, and
	 * the room event to native. Failure-type events disconnect, and extension responses go to
	 * native.
	 */
	@Override
	public void dispatch(BaseEvent event) throws SFSException
	{
		Log.v("sfs", "Dispatching " + event.getType() + " (arguments=" + event.getArguments() + ")");
		String type = event.getType();
		if (type == "connection") {
			// Reports the connection mode to native before checking success, so failed attempts
			// report it too.
			nativeConnectMode(sfsClient.getConnectionMode());
			if (event.getArguments().get("success").equals(true)) {
				// Clearing the flag lets isConnected report the real socket state again.
				isConnecting = false;
				Log.v("----sfs------", "connect success");
				login(sfso_data, username);
			}
			else {
				Log.v("----sfs------", "connect failed");
				Log.v("sfs", "client-connect failed");
				disconnect();
			}
		}
		else if (type == "login") {
			Log.v("----sfs------", "login success");
			joinRoom();
		}
		else if (type == "roomAdd" || type == "roomJoin") {
			Log.v("----sfs------", "jionRoom success");
			// roomAdd and roomJoin each schedule joinRoomSuccess, once per event received.
			Main.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					joinRoomSuccess();
				}
			});			
		}
		else if (type == "socketError" || type == "connectionLost" || type == "connectionRetry" || type == "connectionResume" || type == "OnError" || type == "OnDisconnect" || type == "loginError" || type == "logout" || type == "roomCreationError" || type == "roomJoinError") {
			Log.v("----sfs------", event.getType());
			Log.v("sfs", "client-0-"+"网络连error:"+event.getType());
			// Each of these events releases the client completely; nothing here reconnects.
			disconnect();
		}
		else if (type == "extensionResponse")
        {
			// The first response carries the literal value "cmd" together with the received
			// params. A missing params is replaced by an empty SFSObject.
			Map<String,Object> result = new HashMap<String, Object>();
			result.put("cmd", "cmd");				
			ISFSObject params = (ISFSObject)event.getArguments().get("params");
			if(params == null){
				Log.v ("----接收聊天记录------","-------params==null");
				params=new SFSObject();
			}
			result.put("params", params);
			onResponse(result);// 发到c++
			// Also forwards the raw event arguments. onResponse reads their cmd and params
			// entries, so native receives two responses for each extension event.
			onResponse(event.getArguments());// 发到c++		
        }
	}
	
	/**
	 * Returns false while an attempt is pending, even if the socket is already up. Otherwise it
	 * returns true only for a non-null client that reports itself connected.
	 */
	public static boolean isConnected() {
		boolean connected = false;
		if (!isConnecting) {
			if (sfsClient != null && sfsClient.isConnected())
				connected = true;
			else
				Log.v("sfs", "client-2-"+"网络断开");
		}		
        return connected;
    }
	
	/**
	 * Does nothing while an attempt is pending or a client already exists, so reconnecting needs
	 * disconnect first. Listeners are added before connect is called so the connection event
	 * reaches dispatch.
	 */
	public static void connect() {
		Log.v("sfs", "isConnecting:" + isConnecting);
		if (!isConnecting) {
			if (sfsClient == null) {
				Log.v("sfs", "new  SmartFox:'" + mIp + "' into " + mPort);
				sfsClient = new SmartFox(debug);
				getInstance().addListener();
	            isConnecting = true;  		
	            sfsClient.setUseBlueBox(true);    
	    		sfsClient.connect(mIp, mPort);
	    		Log.v("sfs", "Login as '" +  mIp + "' into " + mPort);
			}
			else
				Log.v("old", "Login as '" + mIp + "' into " + mPort);			
		}        	
    }
	
	
	/**
	 * Closes only the low-level socket and leaves the client object and its listeners in place.
	 */
	private static void stopConnecting() {
		if (sfsClient != null && sfsClient.getSocketEngine() != null && sfsClient.getSocketEngine().getSocket() != null)
			sfsClient.getSocketEngine().getSocket().disconnect();
    }
    	
	/**
	 * Resets the pending flag before releasing, so the next connect can start a new attempt.
	 */
	public static void disconnect() {
        isConnecting = false;
        Log.v("sfs", "client-3-"+"网络断开释放");
        releaseSfsClient();
    }
	
	//logout:) 
	public static void logout() {
		// Sends the request only to a connected client. The resulting logout event reaches
		// dispatch, which disconnects.
		Log.d("Net", "Netsfs logout >>>>>> " + (sfsClient == null ? "null" : ""));
        if (sfsClient != null) {
            if (sfsClient.isConnected()) {
        		sfsClient.send(new LogoutRequest());
        	}
        }
    }
	
	/**
	 * Returns early on a null payload and disconnects when the device has no network. Otherwise it
	 * sends an extension request if a client exists; with no client, the message is dropped and no
	 * reconnect is made.
	 */
	public static void send(String cmd, ISFSObject msgdata) 
	{
		Log.v("----sfs--sendmsg----cmd:", cmd);
		if(msgdata == null){
			Log.v ("----sfs--sendmsg----", "msgdata为空");
			return;
		}
		else {
			if(!isnet())
			{
				disconnect();
				return;
			}
			if(sfsClient != null)		
				{
					try{
						sfsClient.send(new ExtensionRequest(cmd, msgdata));
					}
					catch(NullPointerException e){
						Log.v("----sfs--sendmsg----cmd:", "NullPointerException");
					}
				}
		}			
	}
	
	//joinRoom  ----java
	public static void joinRoom()
	{
        // If the client does not know the room, it is created as a game room capped at usernumber
        // users, with the true flag asking the server to join it on creation. Otherwise the
        // existing room is joined.
        if(sfsClient != null)
        {
        	Log.v("----sfs------", "jionRoom");
        	if(sfsClient.getRoomByName(mroom)==null)
			{
			    RoomSettings settings = new RoomSettings(mroom);
                settings.setMaxUsers(usernumber);
                settings.setGame(true);				
				sfsClient.send(new CreateRoomRequest(settings,true));
			}
			else
				sfsClient.send(new JoinRoomRequest(mroom));
		}		
	}
		
	//leaveRoom  ----java
	public static void LeaveRoom()
    {
        // Leaves the current room; does nothing without a client.
        if(sfsClient!=null)
        {
            sfsClient.send(new LeaveRoomRequest());
        }
    }
	
	
	// 给c++
    final private static void onResponse(final Map<String, Object> response) { 	
    	// The native dictionary is built inside the runnable, so every native call runs through
    	// runOnGLThread and not on the thread that delivered the event. cmd must be a String and
    	// params an ISFSObject or null, or the casts throw.
    	Main.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	long responseForC = nativeCCDictionary();
            	nativeAddStringToCCDictionary(responseForC, "cmd", (String)response.get("cmd"));
            	nativeAddCCObjectToCCDictionary(responseForC, "params", sfsObjectToCCDictionary((ISFSObject)response.get("params")));
            	Log.v ("----准备java－内容to－c+++-----", "----------------------");
            	nativeOnResponse(responseForC);
            }
        });
    }
    

    /**
     * Walks the array in order. Scalars become strings, with booleans as "1" or "0". Typed arrays
     * become nested native arrays of strings, and objects and arrays recurse. For example, entries
     * BOOL true, INT 7 and INT_ARRAY [1,2] become "1", "7" and a nested array of "1" and "2". obj
     * must not be null.
     */
    final private static long sfsArrayToCCArray(ISFSArray obj) {
    	long responseForC = nativeCCArray();
    	Iterator<SFSDataWrapper> it = obj.iterator();
    	while (it.hasNext()) {
            SFSDataWrapper value = it.next();
            switch (value.getTypeId()) {
                case BOOL:
                	nativeAddStringToCCArray(responseForC, ((Boolean)value.getObject()).booleanValue() ? "1" : "0");
                    break;
                // Byte arrays are held as byte[], not as a Collection.
                case BYTE_ARRAY:
                {
                	long arrayInC = nativeCCArray();
                	for (byte b : (byte[])value.getObject()) {
                		nativeAddStringToCCArray(arrayInC, Byte.toString(b));
                	}
                	nativeAddCCObjectToCCArray(responseForC, arrayInC);
                	break;
                }
                case BOOL_ARRAY:
                case DOUBLE_ARRAY:
                case FLOAT_ARRAY:
                case LONG_ARRAY:
                case SHORT_ARRAY:
                case INT_ARRAY: 
                {
                	long arrayInC = nativeCCArray();
                	Collection<?> items = (Collection<?>)value.getObject();
                	Iterator<?> itArray = items.iterator();
                	while (itArray.hasNext()) {
                		nativeAddStringToCCArray(arrayInC, itArray.next().toString());
                	}
                	nativeAddCCObjectToCCArray(responseForC, arrayInC);
                	break;
                }
                case UTF_STRING_ARRAY:
                {                	
                	long arrayInC = nativeCCArray();
                	Collection<?> items = (Collection<?>)value.getObject();
                	Iterator<?> itArray = items.iterator();
                	while (itArray.hasNext()) {
                		nativeAddStringToCCArray(arrayInC, (String)itArray.next());
                	}
                	nativeAddCCObjectToCCArray(responseForC, arrayInC);
                	break;
                }
                case BYTE:
                case DOUBLE:
                case FLOAT:
                case INT:
                case LONG:
                case SHORT:
                	nativeAddStringToCCArray(responseForC, value.getObject().toString());
                    break;
                case UTF_STRING:
                	nativeAddStringToCCArray(responseForC, (String)value.getObject());
                    break;
                case SFS_OBJECT:
                	nativeAddCCObjectToCCArray(responseForC, sfsObjectToCCDictionary((ISFSObject)value.getObject()));
                	break;
                case SFS_ARRAY:
                	nativeAddCCObjectToCCArray(responseForC, sfsArrayToCCArray((ISFSArray)value.getObject()));
                	break;
                default:
                	// Any remaining type is added as its toString text.
                	nativeAddStringToCCArray(responseForC, value.getObject().toString());
                	break;
            }
    	}
    	return responseForC;
    }
    
    /**
     * Mirrors sfsArrayToCCArray but keys each native entry by the source key. For example, {hp:
     * INT 5, ok: BOOL false} becomes {hp: "5", ok: "0"}. A null obj gives an empty dictionary, and
     * nesting depth follows the data.
     */
    final private static long sfsObjectToCCDictionary(ISFSObject obj) {
    	long responseForC = nativeCCDictionary();   	
    	if (obj != null) {
	    	Iterator<Map.Entry<String, SFSDataWrapper>> it = obj.iterator();
	    	while (it.hasNext()) {
				Map.Entry<String, SFSDataWrapper> entry = it.next();
	            String key = entry.getKey();
	            SFSDataWrapper value = entry.getValue();
	            switch (value.getTypeId()) {
	                case BOOL:	                	
	                	nativeAddStringToCCDictionary(responseForC, key, ((Boolean)value.getObject()).booleanValue() ? "1" : "0");
	    				break;
	                // Byte arrays are held as byte[], not as a Collection.
	                case BYTE_ARRAY:
	                {
	                    long arrayInC = nativeCCArray();
	                    for (byte b : (byte[])value.getObject()) {
	                        nativeAddStringToCCArray(arrayInC, Byte.toString(b));
	                    }
	                    nativeAddCCObjectToCCDictionary(responseForC, key, arrayInC);
	                    break;
	                }
	                case BOOL_ARRAY:
	                case DOUBLE_ARRAY:
	                case FLOAT_ARRAY:
	                case LONG_ARRAY:
	                case SHORT_ARRAY:
	                case INT_ARRAY: 
	                {
	                    long arrayInC = nativeCCArray();
	                    Collection<?> items = (Collection<?>)value.getObject();
	                    Iterator<?> itArray = items.iterator();
	                    while (itArray.hasNext()) {
	                        nativeAddStringToCCArray(arrayInC, itArray.next().toString());
	                    }
	                    nativeAddCCObjectToCCDictionary(responseForC, key, arrayInC);
	                    break;
	                }
	                case UTF_STRING_ARRAY:
	                {
	                    long arrayInC = nativeCCArray();
	                    Collection<?> items = (Collection<?>)value.getObject();
	                    Iterator<?> itArray = items.iterator();
	                    while (itArray.hasNext()) {
	                        nativeAddStringToCCArray(arrayInC, (String)itArray.next());
	                    }
	                    nativeAddCCObjectToCCDictionary(responseForC, key, arrayInC);
	                    break;
	                }
	                case BYTE:
	                case DOUBLE:
	                case FLOAT:
	                case INT:
	                case LONG:
	                case SHORT:
	                    nativeAddStringToCCDictionary(responseForC, key, value.getObject().toString());
	                    break;
	                case UTF_STRING:
	                	nativeAddStringToCCDictionary(responseForC, key, (String)value.getObject());
	                    break;
	                case SFS_OBJECT:
	                	nativeAddCCObjectToCCDictionary(responseForC, key, sfsObjectToCCDictionary((ISFSObject)value.getObject()));
	                	break;
	                case SFS_ARRAY:
	                	nativeAddCCObjectToCCDictionary(responseForC, key, sfsArrayToCCArray((ISFSArray)value.getObject()));
	                	break;
	                default:
	                	nativeAddStringToCCDictionary(responseForC, key, value.getObject().toString());
	                	break;
	            }
	    	}
    	}
    	return responseForC;
    }
    
    //////////////////
    // native
    //////////////////
    private static native void nativeConnectMode(String msg);
	/**
	 * Handles are longs: nativeCCArray and nativeCCDictionary create them and the add calls fill
	 * them. Once a child handle is added to its parent, this code does not use it again.
	 */
	private static native void nativeOnResponse(long responseForC);
	private static native void joinRoomSuccess();
	private static native long nativeCCArray();
	private static native void nativeAddStringToCCArray(long array, String str);
	private static native void nativeAddCCObjectToCCArray(long array, long ccObject);
	private static native long nativeCCDictionary();
	private static native void nativeAddStringToCCDictionary(long dic, String key, String str);
	private static native void nativeAddCCObjectToCCDictionary(long dic, String key, long ccObject);
	
    /**
     * Factories the native side can call to build payloads for send; each call returns a new,
     * empty container.
     */
    public static ISFSObject getSFSObject() {
        return new SFSObject();
    }
    
    public static ISFSArray getSFSArray() {
        return new SFSArray();
    }
    
    public static Collection<Integer> getIntArray() {
    	return new Vector<Integer>();
    }
    
    public static void addToIntArray(Collection<Integer> arr, int value) {
    	arr.add(value);
    }
}
