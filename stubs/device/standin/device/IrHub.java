// Part of the stand-in for LAN devices (see Lan): an IR hub (class 0x1F, 8-byte MAC). Its heartbeat lets
// the app reach it over UDP; its sensor readings reach the app through the server (InfraredRefreshInfS).
// Learning and sending IR codes are left to a subclass (command).
package standin.device;

public class IrHub extends Device {

	public IrHub(String mac) {
		super(0x1F, mac);
	}

	@Override
	protected byte[] heartbeat() {
		return frame(1);
	}

	@Override
	protected void command(int model, byte[] payload) {
	}
}
