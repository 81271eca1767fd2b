/*
 * Filled by Gson from the JSON names id and name. A name that is absent stays null.
 */
package shared.common.store.core.data.model;

/**
 * A modifier in the out-of-stock catalogue.
 */
public class Modifier {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
