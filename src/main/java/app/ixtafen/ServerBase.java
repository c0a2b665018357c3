package app.ixtafen;

/**
 * The one setting that points the in-house services' URLs (the feedback API, and every file the
 * service downloader fetches, the cloud config among them) at another server: with the system
 * property {@code ixtafen.server} set (for example {@code http://127.0.0.1:8080}),
 * {@code https://host/path} becomes {@code <server>/host/path}; unset, URLs stay as they are.
 */
public abstract class ServerBase {
    public static String resolve(String url) {
        String server = System.getProperty("ixtafen.server");
        if (server == null || server.isEmpty()) return url;
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }
}
