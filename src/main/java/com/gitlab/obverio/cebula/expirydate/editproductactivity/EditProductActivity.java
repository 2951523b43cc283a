/*
 * An activity for editing a product template's name and barcodes, started with the template in the
 * "product" extra. It edits a sorted copy of the barcodes that it shares with
 * BarcodesRecyclerViewAdapter. Codes are added by running the ZXing scanner after a camera
 * permission check, and the selected code is removed with an undo snackbar. The remove button
 * follows the adapter's selection through onSelectedPositionChanged. On save, one of three paths
 * runs: replace the stored template's barcodes, merge into an existing template with the new name,
 * or rename through ModelManager.
 */
package com.gitlab.obverio.cebula.expirydate.editproductactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.ModelManager;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class EditProductActivity extends AppCompatActivity implements BarcodesRecyclerViewAdapter.OnSelectedPositionChangedListener {

    private static final int MY_CAMERA_REQUEST_CODE = 1;

    /**
     * Taken from the product at start. Together with the name, it forms the key used to look the
     * template up on save and scan.
     */
    private int freshAfterOpenedDays;
    private List<String> barcodes;
    private BarcodesRecyclerViewAdapter adapter;
    /**
     * The name at start, kept so the stored template can still be found after the user edits the
     * name field.
     */
    private String originalProductName;

    private EditText productNameEditText;
    private Button removeBarcodeButton;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        final ProductTemplate product = (ProductTemplate) getIntent().getSerializableExtra("product");

        final TextView originalProductNameTextView = findViewById(R.id.originalProductNameTextView);
        originalProductName = product.getName();
        originalProductNameTextView.setText(originalProductName);

        productNameEditText = findViewById(R.id.productNameText);
        productNameEditText.setText(originalProductName);

        final EditText freshAfterOpenDays = findViewById(R.id.freshAfterOpenDaysText);
        freshAfterOpenedDays = product.getFreshDaysAfterOpen();
        freshAfterOpenDays.setText(String.format(Locale.ENGLISH, "%d", freshAfterOpenedDays));

        // The activity edits a copy, so the stored template keeps its barcodes until save. Sorting
        // here and in addBarcode keeps the list ordered for display.
        barcodes = new ArrayList<>();
        barcodes.addAll(product.getBarcodes());
        Collections.sort(barcodes);

        adapter = new BarcodesRecyclerViewAdapter(barcodes, this);

        final RecyclerView barcodesRecyclerView = findViewById(R.id.barcodesRecyclerView);

        final var itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        barcodesRecyclerView.addItemDecoration(itemDecoration);
        barcodesRecyclerView.setAdapter(adapter);
        barcodesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Any touch on the list clears the selection first. Returning false lets the touch reach
        // the row, whose click selects it again, so only a touch below the last row leaves nothing
        // selected.
        barcodesRecyclerView.setOnTouchListener((view, motionEvent) -> {
            // notify on change if click on blank area under the last list item
            adapter.notifyItemChanged(adapter.getSelectedPos());
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
            return false;
        });

        final Button addBarcodeButton = findViewById(R.id.addBarcodeButton);
        addBarcodeButton.setOnClickListener(view -> {
            // Without camera permission, the scan waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            } else {
                runBarcodeScanner();
            }
        });

        removeBarcodeButton = findViewById(R.id.removeBarcodeButton);
        removeBarcodeButton.setOnClickListener(view -> {
            var index = adapter.getSelectedPos();
            if (index < 0) {
                return;
            }

            // remove(int) removes by index and returns the removed code for the snackbar and undo.
            final var removedBarcode = barcodes.remove(index);

            // Moves the selection to the previous row (see setSelectedPos below), so repeated taps
            // remove codes one after another.
            setSelectedPos(index);
            adapter.notifyDataSetChanged();

            var removeBarcodeMessage = removedBarcode + " removed";
            var removedBarcodeSnackbar = Snackbar.make(findViewById(R.id.edit_layout), removeBarcodeMessage, Snackbar.LENGTH_SHORT);
            removedBarcodeSnackbar.setAnchorView(R.id.buttons_layout);
            removedBarcodeSnackbar.setAction("Undo", undoClickView -> {
                // addBarcode re-sorts, so the code returns to its sorted spot. That spot is index
                // when the other codes have not changed, and the selection is put there.
                addBarcode(removedBarcode);
                adapter.setSelectedPos(index);
                adapter.notifyDataSetChanged();
            });
            removedBarcodeSnackbar.show();
        });

        final Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveButtonClicked);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void onSaveButtonClicked(View view) {
        String newProductName = productNameEditText.getText().toString();

        // trim makes whitespace-only names count as blank.
        if (newProductName.trim().isEmpty()) {
            final var emptyNameSnackbar = Snackbar.make(view, "New product name can't be blank", Snackbar.LENGTH_LONG);
            emptyNameSnackbar.setAnchorView(findViewById(R.id.saveButton));
            emptyNameSnackbar.show();
            return;
        }

        // Both templates are built from a name and freshAfterOpenedDays and serve as keys for
        // ProductsTemplates.find and ModelManager.
        final var originalProductTemplate = new ProductTemplate(originalProductName, freshAfterOpenedDays);
        final var newProductTemplate = new ProductTemplate(newProductName, freshAfterOpenedDays);

        // An unchanged name needs no rename, so only the stored template's barcodes are replaced.
        // The original must exist, or a RuntimeException is thrown.
        if (newProductName.equals(originalProductName)) {
            final var originalProduct = ProductsTemplates.find(originalProductTemplate);
            if (!originalProduct.isPresent()) {
                throw new RuntimeException("Code logic error!");
            }
            originalProduct.get().setBarcodes(barcodes);
            finish();
            return;
        }

        // If a template with the new name and the same fresh days already exists, the rename would
        // collide, so the user chooses whether to merge.
        final var duplicatedProduct = ProductsTemplates.find(newProductTemplate);
        if (duplicatedProduct.isPresent()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Duplicated products")
                    .setMessage("Product with this name and number of fresh days after opened already exists" + "\n" +
                            "Do you want to merge this products?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("yes", (dialogInterface, i) -> {
                        // Merging adds the edited codes to the existing template, removes the
                        // original and calls ModelManager.setProductTemplate with the old and new
                        // keys. Choosing no keeps the activity open.
                        duplicatedProduct.get().addBarcodes(barcodes);
                        ProductsTemplates.remove(originalProductTemplate);
                        ModelManager.setProductTemplate(originalProductTemplate, newProductTemplate);
                        finish();
                    })
                    .setNegativeButton("no", (dialogInterface, i) -> {
                    })
                    .show();
        } else {
            final var originalProduct = ProductsTemplates.find(originalProductTemplate);
            if (!originalProduct.isPresent()) {
                throw new RuntimeException("Code logic error!");
            }
            // No collision: the stored template gets the edited barcodes and is then renamed
            // through ModelManager.
            originalProduct.get().setBarcodes(barcodes);
            ModelManager.setProductTemplate(originalProductTemplate, newProductTemplate);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to super. A null contents means the scan was cancelled.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            var barcode = result.getContents();
            if (barcode == null) {
                return;
            }
            FirebaseEvents.logBarcodeScanned(firebaseAnalytics, barcode);

            // A code already in the edited list is ignored silently.
            var duplicatedBarcode = barcodes.contains(barcode);
            if (duplicatedBarcode) {
                return;
            }
            // A code owned by another template is refused with a toast. A code owned by this
            // product's original template is allowed back, for example one removed earlier in this
            // session and scanned again.
            final Optional<ProductTemplate> productTemplate = ProductsTemplates.findByBarcode(barcode);
            if (productTemplate.isPresent()) {
                final var currentProductTemplate = new ProductTemplate(originalProductName, freshAfterOpenedDays);
                if (!currentProductTemplate.equals(productTemplate.get())) {
                    String productTemplateString = productTemplateToString(productTemplate.get());
                    String barcodeIsAssignedMessage = "Barcode is already assigned to product " + productTemplateString;
                    Toast.makeText(getBaseContext(), barcodeIsAssignedMessage, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            addBarcode(barcode);

            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addBarcode(String barcode) {
        barcodes.add(barcode);
        Collections.sort(barcodes);
    }

    private String productTemplateToString(ProductTemplate productTemplate) {
        return productTemplate.getName() + "(" + productTemplate.getFreshDaysAfterOpen() + ")";
    }

    private void runBarcodeScanner() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        intentIntegrator.setPrompt("Scan product barcode");
        intentIntegrator.initiateScan();
    }

    /**
     * Chooses the row to select after a removal at index. Removing at index 3 selects 2. Removing
     * at index 0 selects the new first row, or NO_POSITION when the list is now empty, which
     * disables the remove button.
     */
    private void setSelectedPos(int index) {
        if (index > 0) {
            adapter.setSelectedPos(index - 1);
        } else if (adapter.getItemCount() > 0) {
            adapter.setSelectedPos(0);
        } else {
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // An empty grantResults means the request was interrupted, so it is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runBarcodeScanner();
            } else {
                Toast.makeText(getBaseContext(), "Grant camera permission to use barcode scanner", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSelectedPositionChanged(Optional<String> selectedItem) {
        // Remove acts on the adapter's selection, so the button is enabled only while a code is
        // selected.
        removeBarcodeButton.setEnabled(selectedItem.isPresent());
    }
}
