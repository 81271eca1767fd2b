package app.order.detail;

/**
 * A screen that shows CustomerDetailsFragment in its DETAILS tab and marks that tab when the
 * delivery needs attention.
 */
public interface DetailsTabHost {
    void updateDetailsTab(boolean failed);
}
