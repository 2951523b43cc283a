/*
 * Collects a new product's name, expiry date, days fresh after opening and optional barcode, then
 * returns them to the calling activity as an AddedProduct result. If the launching intent carries
 * a barcode that matches a saved template, the name and days are filled in and the date picker
 * opens right away; choosing a date then submits the form with no further tap. The rescan button
 * asks for camera permission if it is needed, starts the ZXing scanner, and writes the scanned
 * code into the barcode view. When submitting, a barcode already tied to a different template
 * triggers a prompt to move it to the new product.
 */
package com.gitlab.obverio.cebula.expirydate.addproductactivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public class AddProductActivity extends AppCompatActivity {
    /**
     * Links the camera permission request to its answer in onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 1;

    /**
     * Starts at the current date and keeps the last picked date, so each time the picker reopens
     * it shows that date.
     */
    private final Calendar calendar = Calendar.getInstance();
    private EditText nameText, daysFreshAfterOpenText, expiryDateText;
    private TextView scannedBarcodeTextView;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * True only while a template match is being completed; the picker's cancel listener sets it
     * back to false, so a later date pick only fills in the field.
     */
    private boolean addProductAfterCalendarOk = false;

    /**
     * Only the date fields are changed; the time of day stays the one from when the activity was
     * created.
     */
    private final DatePickerDialog.OnDateSetListener date = (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateExpiryDateText();
        if (addProductAfterCalendarOk) {
            onAddButtonClicked();
        }
    };

    /**
     * Shows the picked date and moves focus to the days field. This also takes focus off the
     * expiry field, whose focus listener would otherwise reopen the picker. The keyboard is forced
     * open only while the days field is still empty.
     */
    private void updateExpiryDateText() {
        expiryDateText.setText(ExpiryProducts.expiryDateFormat.format(calendar.getTime()));
        daysFreshAfterOpenText.requestFocus();
        if (daysFreshAfterOpenText.getText().toString().equals("")) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Returns null for results that do not come from the scanner, and those go to the
        // superclass. Contents is null when the scan was cancelled, and then nothing changes.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            if (contents == null) {
                return;
            }
            FirebaseEvents.logBarcodeScanned(firebaseAnalytics, contents);
            // Only the barcode view is updated; unlike the start-up path, the name and days are
            // not filled in from a matching template.
            scannedBarcodeTextView.setText(contents);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        nameText = findViewById(R.id.productNameText);
        daysFreshAfterOpenText = findViewById(R.id.freshAfterOpenDaysText);
        scannedBarcodeTextView = findViewById(R.id.scannedBarcodeTextView);
        expiryDateText = findViewById(R.id.expiryDateText);
        findViewById(R.id.rescanBarcodeButton).setOnClickListener(this::onRescanBarcodeButtonClicked);

        boolean productFound = false;
        // Present only when the caller passes a barcode; without one, the user starts by typing
        // the product name.
        String barcode = getIntent().getStringExtra("barcode");
        if (barcode != null) {
            scannedBarcodeTextView.setText(barcode);
            Optional<ProductTemplate> template = ProductsTemplates.findByBarcode(barcode);
            if (template.isPresent()) {
                setTexts(template.get());
                productFound = true;
                // From here on, picking a date submits the form by itself (see the date listener).
                addProductAfterCalendarOk = true;
                expiryDateText.requestFocus();
                // Called directly because the focus listener that opens the picker is not attached
                // until further down, so the requestFocus above does not open it.
                showDatePickerDialog();
            }
        }

        if (!productFound) {
            nameText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // With TYPE_NULL no keyboard opens for the field, so the date can only be set through the
        // picker.
        expiryDateText.setInputType(InputType.TYPE_NULL);
        expiryDateText.setTextIsSelectable(true);
        // Both listeners are needed: focus covers tabbing into the field, and a click covers
        // tapping a field that already has focus, which does not change focus.
        expiryDateText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showDatePickerDialog();
            }
        });
        expiryDateText.setOnClickListener(v -> showDatePickerDialog());

        findViewById(R.id.addProductButton).setOnClickListener(this::onAddButtonClicked);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void onRescanBarcodeButtonClicked(View view) {
        // When the permission is missing, scanning is deferred; it starts from
        // onRequestPermissionsResult only if the user grants it.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_REQUEST_CODE);
        } else {
            runBarcodeScanner();
        }
    }

    private void onAddButtonClicked(View view) {
        onAddButtonClicked();
    }

    /**
     * Reached from the add button or, after a template match, from the date listener.
     */
    private void onAddButtonClicked() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Only the name is trimmed, so a name made only of spaces counts as empty and is rejected.
        String name = nameText.getText().toString().trim();
        String expiryDateTextValue = expiryDateText.getText().toString();
        String daysFreshAfterOpenTextValue = daysFreshAfterOpenText.getText().toString();
        if (name.equals("") || expiryDateTextValue.equals("") || daysFreshAfterOpenTextValue.equals("")) {
            showSnackbar("Fill all required(*) fields");
            return;
        }
        Date expiryDate = null;
        int daysFresh;
        try {
            expiryDate = ExpiryProducts.expiryDateFormat.parse(expiryDateTextValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Any text parseInt rejects, such as 3000000000, which is beyond the int range, stops the
        // submit here with a snackbar.
        try {
            daysFresh = Integer.parseInt(daysFreshAfterOpenTextValue);
        } catch (NumberFormatException e) {
            showSnackbar("Fresh after opened is too big");
            return;
        }
        String barcode = scannedBarcodeTextView.getText().toString();
        Optional<ProductTemplate> existingTemplate = ProductsTemplates.findByBarcode(barcode);
        if (existingTemplate.isPresent()) {
            ProductTemplate template = existingTemplate.get();
            ProductTemplate productToAddTemplate = new ProductTemplate(name, daysFresh);
            // Equality is whatever ProductTemplate.equals defines; when the barcode's template
            // matches the entered name and days, the form submits with no prompt.
            if (!template.equals(productToAddTemplate)) {
                String message = "This barcode is already assigned to product " + productTemplateToString(template) + "\n";
                message += "Do you want to reassign this barcode to product " + productTemplateToString(productToAddTemplate);
                // A final copy is needed because expiryDate is assigned again after its
                // declaration, so the dialog lambdas cannot capture it directly.
                final Date pickedExpiryDate = expiryDate;
                new AlertDialog.Builder(this)
                        .setTitle("Duplicated barcode")
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("yes", (dialog, which) -> {
                            // Yes: the barcode is taken off the old template before the result is
                            // sent, so the caller receives it attached to the new product.
                            ProductsTemplates.removeBarcode(template, barcode);
                            finish(name, pickedExpiryDate, daysFresh, barcode);
                        })
                        .setNegativeButton("no", (dialog, which) -> finish(name, pickedExpiryDate, daysFresh, null)).show();
                return;
            }
        }
        finish(name, expiryDate, daysFresh, barcode);
    }

    private void showSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.add_product_layout), s, Snackbar.LENGTH_SHORT);
        snackbar.setAnchorView(R.id.addProductButton);
        snackbar.show();
    }

    /**
     * Wraps the values in a Serializable under the key "productToAdd", sets RESULT_OK and closes
     * the activity; the caller reads the extra using that key.
     */
    private void finish(String name, Date expiryDate, int daysFresh, String barcode) {
        AddedProduct addedProduct = new AddedProduct(name, expiryDate, daysFresh, barcode);
        Intent data = new Intent();
        data.putExtra("productToAdd", addedProduct);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * For example, name "Milk" with 5 days gives "Milk(5)".
     */
    private String productTemplateToString(ProductTemplate productTemplate) {
        return productTemplate.getName() + "(" + productTemplate.getFreshDaysAfterOpen() + ")";
    }

    /**
     * Limited to retail product code formats; the result arrives in onActivityResult.
     */
    private void runBarcodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        integrator.setPrompt("Scan product barcode");
        integrator.initiateScan();
    }

    private void setTexts(ProductTemplate product) {
        nameText.setText(product.getName());
        // Locale.ENGLISH keeps the digits ASCII, so Integer.parseInt can read them back when the
        // form is submitted.
        daysFreshAfterOpenText.setText(String.format(Locale.ENGLISH, "%d", product.getFreshDaysAfterOpen()));
    }

    private void showDatePickerDialog() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view is needed to hide the keyboard; with no focused view, requireNonNull
        // throws NullPointerException.
        View view = Objects.requireNonNull(getCurrentFocus());
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        DatePickerDialog dialog = new DatePickerDialog(AddProductActivity.this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(dialogInterface -> addProductAfterCalendarOk = false);
        // The title message is added only on screens more than 1000 pixels tall.
        if (getScreenHeight() > 1000) {
            dialog.setMessage(getDatePickerDialogMessage());
        }
        dialog.show();
    }

    /**
     * Uses system resources, so the value is the whole display height in raw pixels, not the
     * height of this window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * For example, name "Milk" and days "5" give "Expiry date for Milk(5)". An empty name gives
     * "Expiry date", and the days are then left out even if they are filled in.
     */
    private String getDatePickerDialogMessage() {
        String name = nameText.getText().toString();
        String title;
        if (!name.isEmpty()) {
            title = "Expiry date for " + name;
            String daysToAddAfterOpen = daysFreshAfterOpenText.getText().toString();
            if (!daysToAddAfterOpen.isEmpty()) {
                title += "(" + daysToAddAfterOpen + ")";
            }
        } else {
            title = "Expiry date";
        }
        return title;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runBarcodeScanner();
            } else {
                Toast.makeText(getBaseContext(), "Grant camera permission to use barcode scanner", Toast.LENGTH_LONG).show();
            }
        }
    }
}
