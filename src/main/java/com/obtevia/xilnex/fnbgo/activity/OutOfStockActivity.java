/*
 * Lets staff mark menu items and modifiers out of stock for the current store and region, and save
 * the changes. After a source button is picked, loadData fetches products and existing rules
 * together, flattens the products into a list with headers, and applies any all-day rules to their
 * items. Adapter callbacks then edit the checked state and quantity of entries in the shared items
 * list. On back or home, handleExit compares each entry with its initial state; if anything
 * changed, it asks for confirmation before saveOutOfStock saves new or updated rules and removes
 * rules for items that were checked again.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.view.ErrorRetryView;
import com.obtevia.xilnex.fnbgo.view.ItemSelectionListener;

import lib.pos.ui.DialogHelper;
import lib.kit.ui.LoadingHelper;
import shared.common.store.core.adapter.OutOfStockItemAdapter;
import shared.common.store.core.adapter.OutOfStockRulesAdapter;
import shared.common.store.core.data.model.ModifierGroup;
import shared.common.store.core.data.model.Modifier;
import shared.common.store.core.data.model.ProductGroup;
import shared.common.store.core.data.model.ProductItem;
import shared.common.store.core.data.model.ProductVariant;
import shared.common.store.core.data.model.RuleRecord;
import shared.common.store.core.data.model.SaveItemRequest;
import lib.pos.app.core.api.service.ApiError;
import shared.common.store.core.data.api.ItemRepository;
import shared.common.store.core.data.api.OutOfStockRepository;
import shared.common.store.core.entity.stock.OutOfStockItem;
import lib.pos.app.core.settings.AppSettings;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OutOfStockActivity extends BaseActivity
		implements ItemSelectionListener.ItemSelectionCallback, SearchView.OnQueryTextListener, View.OnClickListener {

	// Recyclerview
	private RecyclerView recyclerView;
	/**
	 * Package-private, like loader and adapter, because LoadObserver updates them directly.
	 */
	ErrorRetryView errorRetryView;
	ProgressBar loader;
	OutOfStockItemAdapter adapter;

	private Menu optionsMenu;
	private MenuItem searchItem;
	private MenuItem clearItem;

	private String storeId;
	private String regionId;

	/**
	 * Full list as last built by loadData, headers included; the adapter, search and handleExit
	 * read the same entry objects, so edits made during a search persist after it is cleared.
	 */
	private List<OutOfStockItem> items = new ArrayList<>();
	/**
	 * Filled by loadData: all-day rules set an item's starting state, timed rules are only counted
	 * and listed in the rules dialog.
	 */
	private List<RuleRecord> allDayRules = new ArrayList<>();
	private List<RuleRecord> timedRules = new ArrayList<>();
	/**
	 * Rebuilt by handleExit and read by saveOutOfStock: entries to be saved as rules.
	 */
	private List<OutOfStockItem> outOfStockItems = new ArrayList<>();
	/**
	 * Also rebuilt by handleExit: entries checked again after starting unchecked, whose rule ids
	 * saveOutOfStock sends for removal.
	 */
	private List<OutOfStockItem> outOfStockModifiers = new ArrayList<>();
	/**
	 * Holds the load and save subscriptions so onDestroy can cancel them.
	 */
	CompositeDisposable disposables = new CompositeDisposable();
	private ProgressDialog progressDialog;

	@Override
	public void onQuantityChanged(final OutOfStockItem item, final int quantity) {
		// Applies the quantity to each entry in items with the same id, so the value is kept
		// whether the adapter shows the full list or search results.
		for (OutOfStockItem i : items) {
			if (item.getId().equals(i.getId())) {
				i.setQuantity(quantity);
			}
		}
	}

	@Override
	public void onItemChecked(final OutOfStockItem item, final int position) {
		// Toggles from the passed item's current state: each entry with its id is set to the
		// opposite, so a checked item and its matches become unchecked.
		if (item.isChecked()) {
			for (OutOfStockItem i : items) {
				if (item.getId().equals(i.getId())) {
					i.setChecked(false);
				}
			}
		} else {
			for (OutOfStockItem i : items) {
				if (item.getId().equals(i.getId())) {
					i.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onRulesClicked(final OutOfStockItem item) {
		// Only items with at least one timed rule open the dialog; loadData set the count.
		if (item.getRuleCount() > 0) {
			List<RuleRecord> currentItemRules = new ArrayList<>();
			for (RuleRecord rule : timedRules) {
				if (rule.getItemId().equals(item.getId())) {
					currentItemRules.add(rule);
				}
			}

			showTimedRulesDialog(currentItemRules);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves only through handleExit, which asks to save when anything changed.
		handleExit();
	}

	@Override
	public void onClick(final View view) {
		String sourceType = null;

		// Each source button maps to the source code passed to ItemRepository.getItems; any other
		// view is ignored.
		switch (view.getId()) {
			case R.id.source_fnbgo: {
				sourceType = "1";
				break;
			}

			case R.id.source_live_order: {
				sourceType = "2";
				break;
			}

			default:
				return;
		}

		loadSourceItems(sourceType);
	}

	private TextView tipsView;

	private LinearLayout sourceContainer;

	private Button fnbgoSourceButton;

	private Button liveOrderSourceButton;

	private void loadSourceItems(final String sourceType) {
		// searchItem comes from onCreateOptionsMenu, so the menu must exist before a source is
		// picked.
		searchItem.setVisible(true);
		// loadData only subscribes here; its result arrives on the main thread after this method
		// returns, so the adapter created below is already set when LoadObserver.onSuccess calls
		// setItems.
		loadData(storeId, regionId, sourceType);

		tipsView.setVisibility(View.VISIBLE);
		// Hiding the source buttons means the source is picked once per screen.
		sourceContainer.setVisibility(View.GONE);
		// Setup Recyclerview
		adapter = new OutOfStockItemAdapter(this, null, this);
		recyclerView = findViewById(R.id.out_of_stock_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_of_stock);

		// get storeId and regionId from settings
		AppSettings settings = AppSettings.getInstance();
		// The ids are copied only when settings hold them; otherwise they stay null and are passed
		// that way to the repositories.
		if (settings.getStoreId() != null) {
			storeId = settings.getStoreId();
		}

		if (settings.getRegionId() != null) {
			regionId = settings.getRegionId();
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.action_bar_title_set_out_of_stock));
		}

		// At first only the source buttons are visible; the loader, error view and tips appear
		// once a load starts.
		loader = findViewById(R.id.loader_view);
		loader.setVisibility(View.GONE);
		errorRetryView = findViewById(R.id.error_retry_view);
		errorRetryView.hide();
		tipsView = findViewById(R.id.tips_check_uncheck);
		tipsView.setVisibility(View.GONE);
		sourceContainer = findViewById(R.id.container_source_button);
		fnbgoSourceButton = findViewById(R.id.source_fnbgo);
		liveOrderSourceButton = findViewById(R.id.source_live_order);

		fnbgoSourceButton.setOnClickListener(this);
		liveOrderSourceButton.setOnClickListener(this);
	}

	private void searchItems(final String keyword) {
		LoadingHelper.hideKeyboard(this);
		// A keyword that is blank after trimming shows a toast instead of filtering.
		if (TextUtils.isEmpty(keyword.trim())) {
			Toast.makeText(this, "Keyword too short", Toast.LENGTH_SHORT).show();
			return;
		}

		searchKeyword(keyword);
	}

	final void loadData(final String storeId, final String regionId, final String itemsSource) {
		// Both requests run on the io scheduler, and the zip function runs on a background thread
		// once both have answered, so items and the rule lists are filled before LoadObserver sees
		// the result.
		Single.zip(ItemRepository.getItems(getCredential().getToken(), storeId, itemsSource),
				OutOfStockRepository.getRules(getCredential().getToken(), regionId),
				new BiFunction<List<ProductGroup>, List<RuleRecord>, List<OutOfStockItem>>() {
					@Override
					public List<OutOfStockItem> apply(
							final List<ProductGroup> productGroups, final List<RuleRecord> rules) {

						// Replaces items, so a reload drops earlier edits.
						items = buildItemList(productGroups);

						if (rules.size() > 0) {
							for (RuleRecord rule : rules) {
								// A rule counts as all-day only with no start or end date and a
								// span of exactly 00:00:00 to 23:59:59; a rule ending at 23:59:00
								// is timed.
								if (rule.getEndDate() == null
										&& rule.getStartDate() == null
										&& rule.getStartTime().equals("00:00:00")
										&& rule.getEndTime().equals("23:59:59")) {
									allDayRules.add(rule);
								} else {
									timedRules.add(rule);
								}
							}

							for (OutOfStockItem item : items) {
								// Headers carry no rule state.
								if (item.getType() == OutOfStockItem.Type.HEADER) {
									continue;
								}

								int totalRules = 0;
								// A matching all-day rule makes the item start unchecked with the
								// rule's quantity and records the rule id; if several match, the
								// last one in the list wins.
								for (RuleRecord rule : allDayRules) {
									if (item.getId().equals(rule.getItemId())) {
										item.setInitialQuantity(rule.getQuantity());
										item.setQuantity(rule.getQuantity());
										item.setInitiallyChecked(false);
										item.setChecked(false);
										item.setRuleId(rule.getId());
									}
								}

								// Timed rules are only counted, and the count gates
								// onRulesClicked.
								for (RuleRecord rule : timedRules) {
									if (item.getId().equals(rule.getItemId())) {
										totalRules++;
									}
								}

								item.setRuleCount(totalRules);
							}
						}

						return items;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoadObserver(this, storeId, regionId, itemsSource));
	}

	private List<OutOfStockItem> buildItemList(final List<ProductGroup> productGroupList) {
		// LinkedHashSet keeps first-insertion order and drops entries that OutOfStockItem's equals
		// treats as duplicates.
		Set<OutOfStockItem> oosItems = new LinkedHashSet<>();
		// Both sets start empty because oosItems is still empty when they are copied.
		Set<OutOfStockItem> mainItems = new LinkedHashSet<>(oosItems);
		Set<OutOfStockItem> mainModifiers = new LinkedHashSet<>(oosItems);

		OutOfStockItem itemsHeader = new OutOfStockItem(
				OutOfStockItem.Type.HEADER, "Items", "Items", null, null,
				0, false, 0, false, 0);
		OutOfStockItem modifiersHeader = new OutOfStockItem(
				OutOfStockItem.Type.HEADER, "Modifiers", "Modifiers", null, null,
				0, false, 0, false, 0);

		for (ProductGroup group : productGroupList) {
			for (ProductItem item : group.getItems()) {
				// Each product and each of its variants becomes an ITEM row tagged with the group
				// id; modifiers are gathered only from variants.
				mainItems.add(new OutOfStockItem(OutOfStockItem.Type.ITEM, item.getId(), item.getName(),
						item.getCode(), group.getId(), 0, true, 0,
						true, 0));

				for (ProductVariant variant : item.getVariants()) {
					mainItems.add(new OutOfStockItem(OutOfStockItem.Type.ITEM, variant.getId(), variant.getName(),
							variant.getCode(), group.getId(), 0, true, 0, true, 0));

					for (ModifierGroup modifiers : variant.getModifierGroups()) {
						for (Modifier modifier : modifiers.getModifiers()) {
							mainModifiers.add(new OutOfStockItem(OutOfStockItem.Type.MODIFIER, modifier.getId(),
									modifier.getName(), null, null,
									0, true, 0, true, 0));
						}
					}
				}
			}
		}

		// A header is added only when its section has rows, so empty input yields an empty list;
		// otherwise the order is Items header, items, Modifiers header, modifiers.
		if (mainItems.size() > 0) {
			oosItems.add(itemsHeader);
			oosItems.addAll(mainItems);
		}

		if (mainModifiers.size() > 0) {
			oosItems.add(modifiersHeader);
			oosItems.addAll(mainModifiers);
		}

		return new ArrayList<>(oosItems);
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_search).collapseActionView();
		}
		searchItems(query.trim());
		return true;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// Returning false leaves typing to the SearchView; filtering happens only on submit.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		optionsMenu = menu;
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.out_of_stock_menu, menu);
		// Search stays hidden until a source is picked, and clear stays hidden until a search has
		// results.
		searchItem = menu.findItem(R.id.action_search);
		searchItem.setVisible(false);

		clearItem = menu.findItem(R.id.action_clear);
		clearItem.setVisible(false);

		final SearchView searchView = (SearchView) (searchItem.getActionView());
		searchView.setQueryHint("Search Item");
		searchView.setIconifiedByDefault(true);
		searchView.setFocusable(true);
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disposables.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case R.id.action_clear:
				clearItem.setVisible(false);
				// Restores the full list; its entries are the same objects, so edits made during
				// the search remain.
				adapter.setItems(items);
				break;
			case R.id.action_search:
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses a save progress dialog still showing when the screen stops.
		dismissProgress();
	}

	private void searchKeyword(final String keyword) {

		List<OutOfStockItem> listFilter = new ArrayList<>();
		// The header is always the first row, so a list of size one means nothing matched.
		String headerText = String.format(Locale.US, "Search keyword for '%s'", keyword);

		OutOfStockItem header =
				new OutOfStockItem(OutOfStockItem.Type.HEADER, "Search", headerText,
						null, null, 0, false, 0, false, 0);
		listFilter.add(header);
		// Get item which contains searching keyword
		for (OutOfStockItem item : items) {
			// Skips headers and rows without an id.
			if (item.getId() == null || item.getType() == OutOfStockItem.Type.HEADER) {
				continue;
			}

			// Case-insensitive substring match on the name: 'tea' matches 'Iced Tea'.
			if (item.getName().toLowerCase().contains(keyword.toLowerCase())) {
				listFilter.add(item);
			}
		}

		if (listFilter.size() > 1) {
			adapter.setItems(listFilter);
			clearItem.setVisible(true);
		} else if (listFilter.size() <= 1) {
			Toast.makeText(this, "No results found, please try again", Toast.LENGTH_SHORT).show();
		}
	}

	private void saveOutOfStock() {
		List<SaveItemRequest> selectedItems = new ArrayList<>();

		for (OutOfStockItem item : outOfStockItems) {
			// Each changed entry becomes a save request with its current quantity and its rule id,
			// which loadData sets only for items that had an all-day rule.
			SaveItemRequest.Builder params = new SaveItemRequest.Builder(item.getId(), regionId, item.getQuantity());
			params.setRuleId(item.getRuleId());

			SaveItemRequest selectedItem = params.build();
			selectedItems.add(selectedItem);
		}

		List<String> selectedModifiers = new ArrayList<>();
		for (OutOfStockItem outOfStockModifier : outOfStockModifiers) {
			// Only rule ids are sent for removal.
			selectedModifiers.add(outOfStockModifier.getRuleId());
		}

		// Saving and removal run together; onComplete fires only after both finish, and a failure
		// in either goes to onError.
		Completable.mergeArray(
				OutOfStockRepository.saveItems(getCredential().getToken(), selectedItems),
				OutOfStockRepository.removeRules(getCredential().getToken(), selectedModifiers)
		).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
			@Override
			public void onComplete() {
				dismissProgress();
				showSaveSuccess();
			}

			@Override
			public void onSubscribe(final Disposable d) {
				disposables.add(d);
				// The progress dialog is indeterminate and cannot be cancelled, so it stays until
				// completion or error.
				progressDialog = ProgressDialog.show(OutOfStockActivity.this,
						getString(R.string.out_of_stock_save_action),
						getString(R.string.general_loading),
						true, false);
			}

			@Override
			public void onError(final Throwable throwable) {
				dismissProgress();

				ApiError error = ApiError.from(OutOfStockActivity.this, throwable);
				Toast.makeText(OutOfStockActivity.this, "Something went wrong, please try again\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showTimedRulesDialog(final List<RuleRecord> rules) {
		final View view =
				getLayoutInflater().inflate(R.layout.dialog_show_oos_x_rules_details, null);

		final AlertDialog.Builder builder =
				new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog alertDialog =
				builder.create();
		alertDialog.show();
		OutOfStockRulesAdapter adapter = new OutOfStockRulesAdapter(rules);
		RecyclerView recyclerView = view.findViewById(R.id.out_of_stock_x_rules_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		recyclerView.setAdapter(adapter);

		Button dismissButton = view.findViewById(R.id.btn_dismiss);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so one of three buttons must be chosen: apply saves, cancel leaves
		// without saving, dismiss returns to the list.
		builder.setCancelable(false);
		builder.setMessage(R.string.out_of_stock_save_description);
		builder.setPositiveButton(
				getString(R.string.general_apply),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						saveOutOfStock();
					}
				});
		builder.setNegativeButton(
				getString(R.string.general_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						// just finish activity here
						finish();
					}
				});
		builder.setNeutralButton(
				getString(R.string.general_dismiss),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						// dismissed by user
						dialogInterface.dismiss();
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	private void showSaveSuccess() {
		DialogHelper.createAlert(this,
				getString(R.string.out_of_stock_save_title),
				getString(R.string.out_of_stock_save_success_description),
				false,
				getString(R.string.general_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Closing the success alert also closes the screen.
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	public static void start(final Context context) {
		context.startActivity(new Intent(context, OutOfStockActivity.class));
	}

	@Override
	public void onPointerCaptureChanged(final boolean hasCapture) {

	}

	private void handleExit() {

		// No items
		if (items == null) {
			finish();
			return;
		}

		// The change lists are rebuilt on each exit attempt, so a dismissed confirmation leaves no
		// stale entries.
		outOfStockItems.clear();
		outOfStockModifiers.clear();

		// Get changed items only
		for (OutOfStockItem item : items) {
			// Unchecked means covered by a rule: unchecking an entry that started checked saves a
			// new rule, and checking one that started unchecked removes its rule. A quantity
			// change on one still unchecked updates its rule; an item whose all-day rule had
			// quantity 5, now set to 3, goes to outOfStockItems.
			if (item.isInitiallyChecked() && !item.isChecked()) {
				outOfStockItems.add(item);
			} else if (!item.isInitiallyChecked() && item.isChecked()) {
				outOfStockModifiers.add(item);
			} else if (!item.isInitiallyChecked() && item.getQuantity() != item.getInitialQuantity()) {
				outOfStockItems.add(item);
			}
		}

		// With no changes the screen closes at once; otherwise the confirmation decides.
		if (outOfStockItems.size() == 0 && outOfStockModifiers.size() == 0) {
			finish();
		} else {
			showConfirmDialog();
		}
	}
}
