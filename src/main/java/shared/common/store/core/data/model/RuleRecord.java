/*
 * Filled by Gson from the rule JSON and shown by OutOfStockRulesAdapter. quantity is 0 when
 * absent, and the dates and times stay the strings the back-end sent, since nothing here parses
 * them.
 */
package shared.common.store.core.data.model;

/**
 * An out-of-stock rule of a region: the item, its quantity and when the rule holds. Dates are
 * null when the rule holds every day.
 */
public class RuleRecord {

    private String id;
    private String itemId;
    private int quantity;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
