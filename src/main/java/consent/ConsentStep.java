package consent;

/**
 * One step of the consent flow at start-up (GdprManager is the step that decides between granting
 * consent by country and showing the privacy dialog).
 */
public interface ConsentStep {

    void execute();
}
