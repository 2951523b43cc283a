package com.gitlab.obverio.cebula.expirydate.expirydatesfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddProductActivity;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProduct;
import com.gitlab.obverio.cebula.expirydate.db.Database;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.importexport.ImportExportService;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProduct;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ModelManager;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.utils.TestChecker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Optional;
import java.util.UUID;

/**
 * Lists the products by expiry date. Products are added through AddProductActivity, by hand or
 * after a scan; the selected one can be opened, used or added once more, and all data can be
 * exported to and imported from the clipboard.
 */
public class ExpiryDatesFragment extends Fragment implements ExpiryDatesRecyclerViewAdapter.OnSelectedPositionChangedListener {

    /**
     * This must differ from the scanner's request code, because onActivityResult offers every
     * result to the scanner first and handles only the rest here.
     */
    private static final int REQUEST_CODE_ADD_PRODUCT = 1;

    private ExpiryDatesRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private Button openButton;
    private Button useButton;
    private Button addOneMoreButton;
    private FirebaseAnalytics firebaseAnalytics;
    private ImportExportService importExportService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        // An import replaces every list, so the old selection no longer means anything.
        importExportService = new ImportExportService(() -> {
            // adapter is created in onCreateView, and this callback runs only from the import
            // button, which exists only after that.
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
            adapter.notifyDataChanged();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expiry_dates, container, false);
        recyclerView = view.findViewById(R.id.expiry_dates_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ExpiryDatesRecyclerViewAdapter(this, ExpiryProducts.getExpiryProducts());
        recyclerView.setAdapter(adapter);
        // Any touch on the list first clears the selection; returning false lets a tap on a row
        // then select that row.
        recyclerView.setOnTouchListener((v, event) -> {
            // This runs while the old position is still set, so the row that was selected is
            // redrawn before the selection is cleared.
            adapter.notifyCurrentlySelectedItemChanged();
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
            return false;
        });

        view.findViewById(R.id.buttonAdd).setOnClickListener(v -> startAddProductActivity(null));
        view.findViewById(R.id.buttonScan).setOnClickListener(v -> IntentIntegrator.forSupportFragment(this)
                .setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES)
                .setPrompt("Scan product barcode")
                .initiateScan());
        openButton = view.findViewById(R.id.buttonOpen);
        openButton.setOnClickListener(this::onOpenButtonClicked);
        useButton = view.findViewById(R.id.buttonUse);
        useButton.setOnClickListener(this::onUseButtonClicked);
        addOneMoreButton = view.findViewById(R.id.buttonAddOneMore);
        addOneMoreButton.setOnClickListener(this::onAddOneMoreButtonClicked);
        view.findViewById(R.id.buttonExport).setOnClickListener(v -> importExportService.handleExportData(v, getContext(), firebaseAnalytics));
        view.findViewById(R.id.buttonImport).setOnClickListener(v -> importExportService.handleImportData(v, getContext(), firebaseAnalytics));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Products can be renamed on the other tabs, which changes their order.
        adapter.notifyDataChanged();
        // The hint shows at most once: the flag is cleared right after the hint is shown. While a
        // test is running, both steps are skipped.
        if (Database.isFirstTimeUser(requireActivity()) && !TestChecker.isRunningTest()) {
            showSnackbar("Tap Add to add your first product, or Scan to add it by its barcode");
            Database.setIsNotFirstTimeUser(requireActivity());
        }
        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A null result means this result did not come from the scanner; a null content means the
        // scan was cancelled, and nothing is added.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                FirebaseEvents.logBarcodeScanned(firebaseAnalytics, scanResult.getContents());
                startAddProductActivity(scanResult.getContents());
            }
        } else if (requestCode == REQUEST_CODE_ADD_PRODUCT && resultCode == Activity.RESULT_OK && data != null) {
            // The key must match the one that AddProductActivity puts its result under.
            AddedProduct addedProduct = (AddedProduct) data.getSerializableExtra("productToAdd");
            // addProduct returns the new product's UUID, which finds its row after the list has
            // been sorted.
            selectProduct(ModelManager.addProduct(addedProduct));
            FirebaseEvents.logProductAdded(firebaseAnalytics, addedProduct.getName(), addedProduct.getDaysFreshAfterOpen());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a barcode that a template holds, AddProductActivity fills in name and days and asks
     * only for the date.
     */
    private void startAddProductActivity(@Nullable String barcode) {
        Intent intent = new Intent(getContext(), AddProductActivity.class);
        // The barcode is null when the product is added by hand.
        intent.putExtra("barcode", barcode);
        startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT);
    }

    private void onOpenButtonClicked(View view) {
        // This button is enabled only while a product is selected, so the position points at a
        // product.
        ExpiryProduct product = ExpiryProducts.getItem(adapter.getSelectedPos());
        product.setStatusToOpened();
        ProductHistoryEntries.add(ProductHistoryEntry.openedEntry(product));
        // Opening can bring the expiry date earlier, so the list is sorted again.
        ExpiryProducts.notifyDataSetChange();
        // Sorting may have moved the product, so it is selected again by UUID rather than by the
        // old position.
        selectProduct(product.getUUID());
        FirebaseEvents.logProductOpened(firebaseAnalytics, product.getName(), product.getFreshDaysAfterOpen());

        // The lambda keeps the product itself, so Undo still reaches it after the list has been
        // sorted again.
        showSnackbar(product.getName() + " opened").setAction("Undo", v -> {
            product.setStatusToNew();
            ProductHistoryEntries.removeOpenedStatusFor(product);
            ExpiryProducts.notifyDataSetChange();
            selectProduct(product.getUUID());
        });
    }

    private void onUseButtonClicked(View view) {
        int pos = adapter.getSelectedPos();
        // removeItem hands back the removed product, which the history, summary and Undo steps
        // below still need.
        ExpiryProduct product = ExpiryProducts.removeItem(pos);
        ProductHistoryEntries.add(ProductHistoryEntry.usedEntry(product));
        ProductsSummaries.decreaseCount(product.getName());
        // The selection moves to the product above, or to the new first one.
        adapter.setSelectedPos(pos > 0 ? pos - 1 : ExpiryProducts.size() > 0 ? 0 : RecyclerView.NO_POSITION);
        adapter.notifyDataChanged();
        FirebaseEvents.logProductUsed(firebaseAnalytics, product.getName(), product.getFreshDaysAfterOpen());

        showSnackbar(product.getName() + " used").setAction("Undo", v -> {
            // Undo reverses each step of use in turn: the product goes back into the list, the
            // used entry leaves the history, and the summary count rises again.
            ExpiryProducts.addItem(product);
            ProductHistoryEntries.removeLast();
            ProductsSummaries.add(product.getName());
            selectProduct(product.getUUID());
        });
    }

    private void onAddOneMoreButtonClicked(View view) {
        ExpiryProduct product = ExpiryProducts.getItem(adapter.getSelectedPos());
        FirebaseEvents.logAddOneMoreClicked(firebaseAnalytics, product.getName(), product.getFreshDaysAfterOpen());
        // The barcode may be null for a product added by hand, which then opens the editor empty.
        startAddProductActivity(product.getBarcode());
    }

    /**
     * Selects the product wherever sorting has put it and scrolls to its row.
     */
    private void selectProduct(UUID uuid) {
        adapter.setSelectedPos(ExpiryProducts.getPos(uuid));
        adapter.notifyDataChanged();
        // The list scrolls by adapter position, which the adapter derives from the product's
        // position.
        recyclerView.scrollToPosition(adapter.expiryProductsPositionToAdapterPosition(adapter.getSelectedPos()));
    }

    private Snackbar showSnackbar(String text) {
        // requireView throws once the view is gone, so this is only called while the fragment
        // shows its layout.
        Snackbar snackbar = Snackbar.make(requireView(), text, Snackbar.LENGTH_LONG);
        // The snackbar is anchored to the Add button, so it shows above that button rather than
        // over it.
        snackbar.setAnchorView(R.id.buttonAdd);
        snackbar.show();
        return snackbar;
    }

    @Override
    public void onSelectedPositionChanged(Optional<ExpiryProduct> selectedItem) {
        // Open, use and add one more act on the selected product.
        openButton.setEnabled(selectedItem.isPresent());
        useButton.setEnabled(selectedItem.isPresent());
        addOneMoreButton.setEnabled(selectedItem.isPresent());
    }
}
