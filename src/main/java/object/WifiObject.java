package object;

/**
 * One scanned network as WifiListProvider reports it.
 */
public class WifiObject {
    public String ssid;
    public String bssid;
    public String security;
    public String frequency;
    public int level;
    public String channel;
    public int signalIcon;

    public WifiObject(String ssid, String bssid, String security, String frequency, int level, String channel, int signalIcon) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.frequency = frequency;
        this.level = level;
        this.channel = channel;
        this.signalIcon = signalIcon;
    }
}
