/*
 * Edits one product line for the cart, either a new line for a product at a table or an existing
 * cart line. onCreate resolves the product and cart item from the intent, checks the menu data,
 * and only then builds the layout and calls selectDefaultModifier. Choosing a dynamic modifier
 * group (selectModifier) decides the price field, the modifiers kept in the cart item and the
 * modifier list shown below it. addToCart validates the modifier choices and entered price, writes
 * them into the cart item, stores it through CartManager and closes. Shared state (selected group,
 * isFirstLoad, isNewItem) links these steps, so their order matters.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.AppConfig;
import com.obtevia.xilnex.fnbgo.view.DynamicModifierView;
import com.obtevia.xilnex.fnbgo.view.ModifierSelector;

import lib.pos.ui.DialogHelper;
import shared.platform.pos.ordering.adapter.DynamicModifierAdapter;
import shared.platform.pos.ordering.adapter.ModifierAdapter;
import shared.platform.pos.ordering.data.CartManager;
import shared.platform.pos.ordering.data.ProductRepository;
import shared.platform.pos.ordering.data.entity.CartItem;
import shared.platform.pos.ordering.data.entity.CartModifier;
import shared.platform.pos.ordering.data.entity.ModifierGroup;
import shared.platform.pos.ordering.data.entity.ModifierItem;
import shared.platform.pos.ordering.data.entity.ModifierOption;
import shared.platform.pos.ordering.data.entity.Product;
import lib.pos.app.core.settings.AppSettings;

import java.util.List;
import java.util.Locale;

public class ProductItemActivity extends BaseActivity implements View.OnClickListener,
        DynamicModifierView.DynamicModifierListener, ModifierSelector.ModifierSelectionListener {

    private String locationId;
    private String areaName;
    private String tableId;
    private String currency;
    /**
     * Product looked up by id in onCreate; its modifier groups are the dynamic modifiers shown in
     * the upper list.
     */
    private Product productItem;
    /**
     * Existing cart line when opened by cart id, otherwise a new line built in onCreate; addToCart
     * fills its price, quantity, remark and modifier fields.
     */
    private CartItem cartItem;
    private AppSettings settings;

    protected RecyclerView modifierGroupRecycler;
    protected RecyclerView dynamicModifierRecycler;

    private TextView defaultPriceView;
    private TextInputEditText openPriceEditText;
    private TextInputLayout remarkLayout;
    private TextInputEditText remarkEditText;
    private TextView dynamicModifierLabel;
    private TextView modifierLabel;
    private LinearLayout openPriceContainer;
    private Button addToCartButton;
    private Button backToSummaryButton;
    private QuantitySelectorView quantitySelector;
    private Button numButton1;
    private Button numButton2;
    private Button numButton3;
    private Button numButton4;
    private Button numButton5;
    private Button numButton6;
    private Button numButton7;
    private Button numButton8;
    private Button numButton9;
    private Button numButton10;
    private ContentLoadingProgressBar loadingBar;
    /**
     * True only when no cart id was given and a fresh CartItem was built.
     */
    private boolean isNewItem = false;

    private DynamicModifierAdapter dynamicModifierAdapter;
    private ModifierAdapter modifierAdapter;

    /**
     * Stays true only while an existing cart line is being reopened, so its first selection keeps
     * the saved price and modifiers; cleared after that first selection.
     */
    private boolean isFirstLoad = true;
    /**
     * Group currently selected; null until selectDefaultModifier runs, and read by addToCart and
     * refreshModifierList.
     */
    private ModifierGroup selectedModifierOption;

    // Find first default modifier
    private int findDefaultModifierIndex(List<ModifierGroup> modifierOptions) {
        // Example: default values [0, 1, 1] return 1; no group with default value 1 returns -1.
        for (int index = 0; index < modifierOptions.size(); index++) {
            if (modifierOptions.get(index).getDefaultValue() == 1) {
                return index;
            }
        }

        return -1;
    }

    /**
     * A product with exactly one group hides the group picker, since there is nothing to choose;
     * with none it throws, which onCreate avoids by showing its data-error alert instead.
     */
    private void updateDynamicModifierVisibility() {
        if (productItem.getModifierGroups().size() < 1) {
            throw new IllegalStateException("'Dynamic modifier' should have at least 1");
        } else if (productItem.getModifierGroups().size() == 1) {
            int visibility = View.GONE;
            dynamicModifierLabel.setVisibility(visibility);
            dynamicModifierRecycler.setVisibility(visibility);
        } else {
            int visibility = View.VISIBLE;
            dynamicModifierLabel.setVisibility(visibility);
            dynamicModifierRecycler.setVisibility(visibility);
        }
    }

    /**
     * Must run after the views and dynamicModifierAdapter are bound, because selectModifier
     * updates both.
     */
    private void selectDefaultModifier() {
        List<ModifierGroup> modifierGroups = productItem.getModifierGroups();
        updateDynamicModifierVisibility();

        ModifierGroup defaultModifierOption = null;
        // When editing, the group whose id matches the cart item's modifier id is reselected, and
        // the cart price is kept. When no group matches, the default group is taken as for a new
        // item, and the saved modifiers go with the old group.
        if (!isNewItem) {
            for (ModifierGroup modifierOption : productItem.getModifierGroups()) {
                if (cartItem.getModifierId().equals(modifierOption.getId())) {
                    defaultModifierOption = modifierOption;
                    break;
                }
            }
        }
        // Also reached for every new item; clearing isFirstLoad sends selectModifier down the
        // branch that rebuilds the cart modifiers from the group defaults and shows the group
        // price.
        if (defaultModifierOption == null) {
            isFirstLoad = false;
            int defaultModifierIndex = findDefaultModifierIndex(modifierGroups);
            if (defaultModifierIndex < 0) {
                defaultModifierIndex = 0; // if default value isn't found, just use first item
            }
            defaultModifierOption = modifierGroups.get(defaultModifierIndex);
            // set default price
            cartItem.setPrice(defaultModifierOption.getPrice());
        }

        selectModifier(defaultModifierOption);
    }

    /**
     * Reselecting the group already chosen (same id) does nothing, so tapping it again does not
     * wipe the modifiers picked under it.
     */
    private void selectModifier(ModifierGroup modifierOption) {
        // select only NOT SELECTED modifier
        if (selectedModifierOption == null || !selectedModifierOption.getId().equals(modifierOption.getId())) {
            selectedModifierOption = modifierOption;
            dynamicModifierAdapter.setSelected(modifierOption);

            // Reopened cart line, first selection: the group price becomes the hint and the saved
            // cart price the editable value; cart modifiers are left untouched.
            if (isFirstLoad && !isNewItem) {
                // update price
                updateOpenPrice(
                        modifierOption.isOpenPrice(), modifierOption.getPrice(), cartItem.getPrice());

                isFirstLoad = false;
            } else {
                // remove previous modifier in cart
                if (cartItem.getModifiers() != null) {
                    // Modifiers from the previous group are removed before the new group's
                    // defaults are added, so they never mix.
                    cartItem.getModifiers().clear();
                }
                // add modifiers of the new selection to cart
                fillCartModifiers(modifierOption);

                // update default price
                updateOpenPrice(
                        modifierOption.isOpenPrice(), modifierOption.getPrice(), modifierOption.getPrice());
            }

            // refresh modifier
            refreshModifierList();
        }
    }

    /**
     * Builds a new adapter for each selected group, seeded with the cart item's current modifiers.
     */
    private void refreshModifierList() {
            if (selectedModifierOption.getOptions().size() > 0) {
                modifierGroupRecycler.setLayoutManager(new LinearLayoutManager(this));
                modifierAdapter = new ModifierAdapter(selectedModifierOption.getOptions(), cartItem.getModifiers(), this);
                modifierGroupRecycler.setAdapter(modifierAdapter);
                modifierGroupRecycler.setHasFixedSize(true);
                modifierLabel.setText(R.string.product_item_modifiers);
            } else {
                // A null adapter tells addToCart there is no modifier selection to validate.
                modifierAdapter = null;
                modifierGroupRecycler.setAdapter(null);
                modifierLabel.setText("- No modifier(s) - ");
            }
    }

    /**
     * Opens an existing cart line; onCreate reads its location, area, table and product from the
     * cart item itself.
     */
    public static void startWithCart(Context context, String cartId) {
        Intent starter = new Intent(context, ProductItemActivity.class);
        starter.putExtra("cartId", cartId);
        context.startActivity(starter);
    }

    /**
     * Opens a new line; locationId, areaName and productId must be non-empty or onCreate throws.
     */
    public static void startWithProduct(Context context, String locationId, String areaName, String tableId, String productId) {
        Intent starter = new Intent(context, ProductItemActivity.class);
        starter.putExtra("locationId", locationId);
        starter.putExtra("areaName", areaName);
        starter.putExtra("tableId", tableId);
        starter.putExtra("productItemId", productId);
        context.startActivity(starter);
    }

    /**
     * Example: open price with default 5 and summary 7.5 shows "Default <currency> 5.00", hint
     * "5.00" and text "7.50"; Locale.US keeps the dot as the decimal separator. Without open price
     * all three views are hidden.
     */
    private void updateOpenPrice(boolean isOpenPrice, double defaultPrice, double summaryPrice) {
        if (isOpenPrice) {
            openPriceContainer.setVisibility(View.VISIBLE);
            defaultPriceView.setVisibility(View.VISIBLE);
            openPriceEditText.setVisibility(View.VISIBLE);
            defaultPriceView.setText(String.format(Locale.US, "Default %s %.2f", currency, defaultPrice));
            openPriceEditText.setHint(String.format(Locale.US, "%.2f", defaultPrice));
            openPriceEditText.setText(String.format(Locale.US, "%.2f", summaryPrice));
        } else {
            openPriceContainer.setVisibility(View.GONE);
            defaultPriceView.setVisibility(View.GONE);
            openPriceEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionCleared() {}

    @Override
    public void onModifierSelected(ModifierGroup modifierGroup) {
        selectModifier(modifierGroup);
    }

    /**
     * Nothing is written to the cart item until both checks pass, so a failed check leaves it as
     * it was.
     */
    public void addToCart() {
        // validate modifier
        if (modifierAdapter != null && !modifierAdapter.isSelectionValid()) {
            Toast.makeText(this, "Please select mandatory modifier(s)", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. DYNAMIC MODIFIER
        // validate entered price
        double price = selectedModifierOption.getPrice();
        if (selectedModifierOption.isOpenPrice()) {
            try {
                // Example: "12.50" gives 12.5; an empty field or "abc" throws
                // NumberFormatException, shows the toast and keeps the screen open.
                price = Double.parseDouble(openPriceEditText.getText().toString()); // set open price
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please input only number", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The chosen group's id and name are stored so a later edit can reselect the same group.
        cartItem.setModifierId(selectedModifierOption.getId());
        cartItem.setModifierName(selectedModifierOption.getName());
        cartItem.setPrice(price);
        cartItem.setQuantity(quantitySelector.getCurrentValue());
        cartItem.setRemark(remarkEditText.getText().toString());

        // The cart item is stored and the screen closed in one step after a successful add.
        CartManager.add(cartItem);
        Toast.makeText(this, "Item added to cart", Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * Each item with quantity n adds n identical cart modifier entries; example: quantity 2 adds
     * two, quantity 0 adds none.
     */
    protected void fillCartModifiers(ModifierGroup options) {
        for (ModifierOption modifierOption : options.getOptions()) {
            for (ModifierItem modifier : modifierOption.getItems()) {
                if (modifier.getQuantity() > 0) {
                    for (int loop = 0; loop < modifier.getQuantity(); loop++) {
                        // add modifier
                        cartItem.getModifiers().add(new CartModifier.Builder(
                                modifier.getId(),
                                modifier.getName(),
                                modifierOption.getId(),
                                modifier.getPrice())
                                .setAdjustment(modifier.getAdjustment())
                                .build());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The number buttons set the quantity directly to 1 to 10 instead of stepping it.
        switch (v.getId()) {
            case R.id.addToCartButton:
                addToCart();
                break;
            case R.id.btn_num_1:
                quantitySelector.setCurrentValue(1);
                break;
            case R.id.btn_num_2:
                quantitySelector.setCurrentValue(2);
                break;
            case R.id.btn_num_3:
                quantitySelector.setCurrentValue(3);
                break;
            case R.id.btn_num_4:
                quantitySelector.setCurrentValue(4);
                break;
            case R.id.btn_num_5:
                quantitySelector.setCurrentValue(5);
                break;
            case R.id.btn_num_6:
                quantitySelector.setCurrentValue(6);
                break;
            case R.id.btn_num_7:
                quantitySelector.setCurrentValue(7);
                break;
            case R.id.btn_num_8:
                quantitySelector.setCurrentValue(8);
                break;
            case R.id.btn_num_9:
                quantitySelector.setCurrentValue(9);
                break;
            case R.id.btn_num_10:
                quantitySelector.setCurrentValue(10);
                break;
            case R.id.backToSummaryButton:
                Intent backToSummaryIntent = new Intent(this, TableOrderActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the TableOrderActivity already in the task,
                // closing the screens above it instead of stacking a new copy.
                backToSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backToSummaryIntent);
                break;
        }
    }

    /**
     * Fails fast with IllegalStateException when the extras, cart line, product id, location, area
     * or product are missing; bad modifier data gets an alert that closes the screen instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            throw new IllegalStateException("Use #start() method instead");
        }

        settings = AppSettings.getInstance();
        currency = AppConfig.getCurrency(this);
        String productId;

        // gather all basic information
        // EXCEPT:
        //  => price
        //  => remark
        //  => quantity
        //  => modifier id & name
        String cartItemId = bundle.getString("cartId");
        // Opened from the cart: the cart line must exist, and its fields then feed the same
        // lookups as the product path.
        if (!TextUtils.isEmpty(cartItemId) && cartItemId != null) {
            cartItem = CartManager.getCartItem(cartItemId);
            if (cartItem == null) {
                throw new IllegalStateException("Unable to obtain 'productItemId' from 'cartItem'");
            }

            // reassign product
            bundle.putString("locationId", cartItem.getLocationId());
            bundle.putString("areaName", cartItem.getAreaName());
            bundle.putString("tableId", cartItem.getTableId());
            bundle.putString("productItemId", cartItem.getProductId());
        }

        productId = bundle.getString("productItemId");
        if (TextUtils.isEmpty(productId)) {
            throw new IllegalStateException("Unable to obtain product with null 'productId'");
        }
        productItem = ProductRepository.getProduct(productId);
        locationId = bundle.getString("locationId");
        areaName = bundle.getString("areaName");
        tableId = bundle.getString("tableId");

        // Checked in this order, so only the first missing value is reported.
        if (TextUtils.isEmpty(locationId)) {
            throw new IllegalStateException("'locationId' is required.");
        } else if (TextUtils.isEmpty(areaName)) {
            throw new IllegalStateException("'areaName' is required.");
        } else if (productItem == null) {
            throw new IllegalStateException("Unable to obtain 'productItem' with 'productId = " + productId + "'");
        } else {
            // No cart line means a new item for this product at this table.
            if (cartItem == null) {
                isNewItem = true;

                cartItem = new CartItem.Builder(locationId, areaName, tableId, productItem.getId()).build();
            }


            List<ModifierGroup> modifierOptions = productItem.getModifierGroups();
            boolean isValid = true;
            // Any option whose maximum selection is below its minimum stops the screen: the alert
            // is shown and onCreate returns before any layout is set, and Close finishes the
            // activity.
            if (modifierOptions != null && modifierOptions.size() > 0) {
                for (ModifierGroup modifierGroup : modifierOptions) {
                    for (ModifierOption modifierOption : modifierGroup.getOptions()) {
                        if (modifierOption.getMaxSelection() < modifierOption.getMinSelection()) {
                            // The option title names it in the alert; when the title is null or
                            // empty, its id is used.
                            if (modifierOption.getTitle() == null || modifierOption.getTitle().isEmpty()) {
                                if (!isFinishing()) {
                                    DialogHelper.createAlert(this,
                                            null,
                                            modifierOption.getId() + " contains maximum selection less than minimum selection, please check about this at Post Menu Configuration",
                                            false,
                                            getString(R.string.general_close),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                    return;
                                }
                            } else {
                                if (!isFinishing()) {
                                    DialogHelper.createAlert(this,
                                            null,
                                            modifierOption.getTitle() + " contains maximum selection less than minimum selection, please check about this at Post Menu Configuration",
                                            false,
                                            getString(R.string.general_close),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                    return;
                                }
                            }


                        }
                    }
                }
            } else {
                // A product with no modifier groups gets the data-error alert;
                // updateDynamicModifierVisibility would otherwise throw for it.
                isValid = false;
            }

            if (!isValid) {
                DialogHelper.createAlert(this,
                        "Data Error",
                        "This item has 0 dynamic modifier\nIf persist, please contact Xilnex support for assistance",
                        false,
                        getString(R.string.general_dismiss),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                // fill in layout
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle(productItem.getName());
                }

                // The layout is set only on the valid path, so every view lookup below depends on
                // reaching here.
                setContentView(R.layout.activity_product_item);

                loadingBar = (ContentLoadingProgressBar) findViewById(R.id.loading_bar);
                loadingBar.setVisibility(View.GONE);

                openPriceContainer = (LinearLayout) findViewById(R.id.product_item_open_price_container);
                defaultPriceView = (TextView) findViewById(R.id.product_item_default_price);
                openPriceEditText = (TextInputEditText) findViewById(R.id.open_price_edit_text);

                quantitySelector = (QuantitySelectorView) findViewById(R.id.quantitySelectorView);
                quantitySelector.setFloatEnabled(true);
                // A new item shows CartItem's default quantity; an existing line shows its saved
                // one.
                quantitySelector.setCurrentValue(cartItem.getQuantity());
                quantitySelector.setTouchEditable(true);

                numButton1 = (Button) findViewById(R.id.btn_num_1);
                numButton2 = (Button) findViewById(R.id.btn_num_2);
                numButton3 = (Button) findViewById(R.id.btn_num_3);
                numButton4 = (Button) findViewById(R.id.btn_num_4);
                numButton5 = (Button) findViewById(R.id.btn_num_5);
                numButton6 = (Button) findViewById(R.id.btn_num_6);
                numButton7 = (Button) findViewById(R.id.btn_num_7);
                numButton8 = (Button) findViewById(R.id.btn_num_8);
                numButton9 = (Button) findViewById(R.id.btn_num_9);
                numButton10 = (Button) findViewById(R.id.btn_num_10);

                numButton1.setOnClickListener(this);
                numButton2.setOnClickListener(this);
                numButton3.setOnClickListener(this);
                numButton4.setOnClickListener(this);
                numButton5.setOnClickListener(this);
                numButton6.setOnClickListener(this);
                numButton7.setOnClickListener(this);
                numButton8.setOnClickListener(this);
                numButton9.setOnClickListener(this);
                numButton10.setOnClickListener(this);

                remarkLayout = (TextInputLayout) findViewById(R.id.remark_edit_text_layout);
                remarkEditText = (TextInputEditText) findViewById(R.id.remark_edit_text);

                // With remarks disabled, the field is hidden; addToCart still reads its text,
                // which then stays as loaded.
                if (settings.isRemarkEnabled()) {
                    remarkLayout.setVisibility(View.VISIBLE);
                    remarkEditText.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(cartItem.getRemark())) {
                        remarkEditText.setText(cartItem.getRemark());
                    }
                } else {
                    remarkLayout.setVisibility(View.GONE);
                    remarkEditText.setVisibility(View.GONE);
                }

                backToSummaryButton = (Button) findViewById(R.id.backToSummaryButton);
                backToSummaryButton.setOnClickListener(this);

                addToCartButton = (Button) findViewById(R.id.addToCartButton);
                addToCartButton.setOnClickListener(this);

                // Back to summary is offered only for new items, as an edit already came from the
                // cart.
                if (isNewItem) {
                    backToSummaryButton.setVisibility(View.VISIBLE);
                } else {
                    backToSummaryButton.setVisibility(View.GONE);
                }

                dynamicModifierLabel = (TextView) findViewById(R.id.dynamic_modifier_label);
                modifierLabel = (TextView) findViewById(R.id.modifierLabel);
                modifierGroupRecycler = (RecyclerView) findViewById(R.id.modifierGroupRecyclerView);
                dynamicModifierRecycler = (RecyclerView) findViewById(R.id.dynamicModifierRecyclerView);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                dynamicModifierRecycler.setLayoutManager(layoutManager);
                // The activity receives group taps through onModifierSelected, which calls
                // selectModifier.
                dynamicModifierAdapter = new DynamicModifierAdapter(productItem.getModifierGroups(), this);
                dynamicModifierRecycler.setAdapter(dynamicModifierAdapter);
                dynamicModifierRecycler.setHasFixedSize(true);

                // Picks the starting group last, once every view it updates exists.
                selectDefaultModifier();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen without saving the cart item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
