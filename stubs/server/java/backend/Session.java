package backend;

/** What the server remembers of one PHPSESSID: its language and, once signed in, its account. */
public final class Session {

    public final String id;
    /** The language code that the app sent; null until it sends one. */
    public volatile String language;
    public volatile String customerId;

    Session(String id) {
        this.id = id;
    }
}
