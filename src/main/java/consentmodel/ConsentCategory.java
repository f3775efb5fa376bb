package consentmodel;

/**
 * The consent categories a user can allow; Essential is always allowed.
 */
public enum ConsentCategory {
    Essential,
    Marketing,
    Personalization,
    Analytics
}
