package backend;

/** What the server remembers of one PHPSESSID: its language and, once signed in, its account. */
public final class Session {

    public final String id;
    /** The language code that the app sent; null until it sends one. */
    public volatile String language;
    public volatile String customerId;
    /** The corporate code that this session entered last and the server accepted; null until then. */
    public volatile String promotionCode;

    Session(String id) {
        this.id = id;
    }
}
