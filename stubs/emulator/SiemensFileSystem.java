/*
 * Stand-in for the Siemens phone's file connections, which MicroEmulator doesn't have. Given with
 * --impl after org.microemu.cldc.file.FileSystem, it takes over the "file" scheme and hands on the
 * emulator's own JSR-75 connection, wrapped so that it is com.siemens.mp.io.file.FileConnection
 * too and its input streams are DataInputStreams, as they are on the phone.
 */
package emulator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class SiemensFileSystem extends ConnectorAdapter implements ImplementationInitialization {
	private ConnectorDelegate files;

	public void registerImplementation(Map parameters) {
		files = ImplFactory.getCGFImplementation("file:///");
		ImplFactory.registerGCF("file", this);
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		final Connection connection = files.open(name, mode, timeouts);
		// The Siemens type as the MIDlet sees it: its class loader may load the stubs itself.
		ClassLoader midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		final Class siemens;
		try {
			siemens = Class.forName("com.siemens.mp.io.file.FileConnection", true, midletLoader);
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
		return (Connection) Proxy.newProxyInstance(midletLoader, new Class[] { FileConnection.class, siemens },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == siemens) {
							method = FileConnection.class.getMethod(method.getName(), method.getParameterTypes());
						}
						Object result;
						try {
							result = method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (method.getName().equals("openInputStream")) {
							result = new DataInputStream((InputStream) result);
						}
						return result;
					}
				});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
