package consentmodel;

/**
 * How consent is asked for in a region: One shows the banner, Two and Five the categories sheet,
 * Three and Four the sheet without categories. enabled is the starting state of the analytics
 * switch on the categories sheet.
 */
public enum ConsentDisplayMode {
    One(false),
    Two(false),
    Three(false),
    Four(false),
    Five(true);

    public final boolean enabled;

    ConsentDisplayMode(boolean enabled) {
        this.enabled = enabled;
    }
}
