/*
 * Form for editing a postal address, with four text fields and a state drop-down. bind applies
 * configured texts, fills the state list from business rules, copies the stored address into the
 * fields and then calls applyValidationRules. That method sets regex validators, length limits and
 * error texts, and attaches the shared text watcher and focus listener. Every edit or focus change
 * recomputes the save button: it is enabled only when the form differs from the stored address and
 * passes validation. Save writes the inputs back into the stored profile and tells the presenter
 * whether the zip changed.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.List;

public class ProfileAddressView extends LinearLayout {

	public AddressProfilePresenter listener;
	public ConfigManager contentManager;
	public ApplicantProfile addressData;

	public SyfEditText streetAddressInput;
	public SyfEditText streetAddress2Input;
	public SyfEditText cityInput;
	public SyfEditText zipCodeInput;
	public AutoCompleteTextView stateDropdown;
	public AppCompatButton saveButton;
	public AppCompatButton cancelButton;
	public TextInputLayout dropDownWrapper;
	/**
	 * Stays null until applyValidationRules runs; the focus listener shows it on empty required
	 * fields.
	 */
	public String requiredFieldError;

	/**
	 * The adapter below wraps this same list, so states added to it in bind appear in the
	 * drop-down.
	 */
	public ArrayList<String> stateList = new ArrayList<>();
	public DropdownAdapter<String> stateAdapter = new DropdownAdapter<>(getContext(), R.layout.sypi_dropdown_item, stateList);

	public ProfileAddressView(Context context) {
		this(context, null);
	}

	public ProfileAddressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ProfileAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// Field initializers run after super returns and before this call. Because of that,
		// stateAdapter and the click listeners already exist when bindViews attaches them.
		bindViews();
	}

	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus && TextUtils.isEmpty(streetAddressInput.getTextAsString())) {
				streetAddressInput.setError(requiredFieldError);
			}
			if (streetAddress2Input.getTextAsString().isEmpty()) {
				streetAddress2Input.setError(null);
			}
			if (!hasFocus && stateDropdown.getText().toString().isEmpty()) {
				dropDownWrapper.setError(requiredFieldError);
			} else if (!hasFocus && !stateDropdown.getText().toString().isEmpty()) {
				dropDownWrapper.setError(null);
			}
			// Gaining focus reports the focused field's label to the presenter.
			if (listener != null && hasFocus) {
				listener.trackEvent(getFocusedFieldName());
			}
			// Hides the keyboard whenever the state drop-down holds focus. It uses the window
			// token of the view that raised the event.
			if(stateDropdown.hasFocus()){
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			updateSaveState();
		}
	};

	/**
	 * Only onTextChanged is used: each keystroke in any input recomputes whether save is enabled.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateSaveState();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	public void setListener(AddressProfilePresenter listener) {
		this.listener = listener;
	}

	public void disableSave() { saveButton.setEnabled(false); }

	public void enableSave() { saveButton.setEnabled(true); }

	public OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				// Must be computed before setZip below overwrites the stored zip, or the
				// comparison would always find them equal. addressData is set in bind, so bind
				// must run before save is tapped.
				boolean zipChanged = !zipCodeInput.getTextAsString().equals(addressData.getZip());
				// keep the entered address
				addressData.setAddress1(streetAddressInput.getTextAsString());
				addressData.setAddress2(streetAddress2Input.getTextAsString());
				addressData.setCity(cityInput.getTextAsString());
				addressData.setTerritory(stateDropdown.getText().toString());
				addressData.setZip(zipCodeInput.getTextAsString());
				listener.save(zipChanged);
			}
		}
	};

	public OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.cancel();
			}
		}
	};

	/**
	 * Checks the fields in form order and returns the label for the first focused one, or "" if
	 * none has focus.
	 */
	public final String getFocusedFieldName() {
		if (streetAddressInput.hasFocus()) return "tap address line 1";
		if (streetAddress2Input.hasFocus()) return "tap address line 2";
		if (cityInput.hasFocus()) return "tap city";
		if (stateDropdown.hasFocus()) return "tap state";
		if (zipCodeInput.hasFocus()) return "tap zipcode";
		return "";
	}

	/**
	 * Compares each input with the stored profile. A stored null never equals the input text. For
	 * example, address2 null with an empty field counts as a change.
	 */
	public final boolean hasUnsavedChanges() {
		String address1 = streetAddressInput.getTextAsString();
		String address2 = streetAddress2Input.getTextAsString();
		String city = cityInput.getTextAsString();
		String state = stateDropdown.getText().toString();
		String zip = zipCodeInput.getTextAsString();
		return !(address1.equals(addressData.getAddress1()) &&
				address2.equals(addressData.getAddress2()) &&
				city.equals(addressData.getCity()) &&
				state.equals(addressData.getTerritory()) &&
				zip.equals(addressData.getZip()));
	}

	public final boolean isFormValid() {
		return streetAddressInput.isValid() && isStreetAddress2Valid() &&
				cityInput.isValid() && zipCodeInput.isValid() && !stateDropdown.getText().toString().isEmpty();
	}

	public final void bindViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_address, this, true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		streetAddressInput = findViewById(R.id.etStreetAddress);
		streetAddress2Input = findViewById(R.id.etStreetAddress2);
		cityInput = findViewById(R.id.etCity);
		zipCodeInput = findViewById(R.id.etZipCode);
		stateDropdown = findViewById(R.id.state_dropdown);
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);
		dropDownWrapper = findViewById(R.id.dropDownWrapper);
		stateDropdown.setAdapter(stateAdapter);
		saveButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	/**
	 * Save is enabled only when both conditions hold; otherwise it is disabled.
	 */
	public void updateSaveState() {
		if (hasUnsavedChanges() && isFormValid()) {
			saveButton.setEnabled(true);
		} else {
			disableSave();
		}
	}

	public final boolean isStreetAddress2Valid() {
		if(streetAddress2Input.isValid() || streetAddress2Input.getTextAsString().isEmpty()) {
			streetAddress2Input.setError(null);
			return true;
		} else {
			return false;
		}
	}

	public void clearAllFocus(){
		cityInput.clearFocus();
		streetAddressInput.clearFocus();
		streetAddress2Input.clearFocus();
		zipCodeInput.clearFocus();
		dropDownWrapper.clearFocus();
	}

	/**
	 * The type parameter is named String. Inside this class, String therefore means that type
	 * variable, not java.lang.String.
	 */
	public class DropdownAdapter <String> extends ArrayAdapter<String> {

		public List<String> items;

		public DropdownAdapter(Context context, int resource,
		                       List<String> objects) {
			super(context, resource, objects);
			items = objects;
		}

		// always offers the full list, whatever has been typed
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				public FilterResults performFiltering(CharSequence charSequence) {
					FilterResults filterResults = new FilterResults();
					filterResults.values = items;
					filterResults.count = items.size();
					return filterResults;
				}
				@Override
				public void publishResults(CharSequence charSequence, FilterResults filterResults) {
					// The filter results are ignored; the adapter just redraws its full list.
					notifyDataSetChanged();
				}
			};
		}

		/**
		 * Reads contentManager, which bind sets, to colour each row's text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dropdownText = (TextView) super.getView(position, convertView, parent);
			dropdownText.setTextColor(contentManager.getStyles().getOnBackgroundColor());
			return dropdownText;
		}
	}

	/**
	 * If the config or its styles are null, it returns before storing data. In that case
	 * addressData stays unset and no validators are attached.
	 */
	public void bind(ConfigManager style, ApplicantProfile data) {
		if(style == null || style.getStyles() == null)return;
		contentManager = style;
		style.getContent("profile", "address", "address1Placeholder").applyToEditText(streetAddressInput);
		style.getContent("profile", "address", "address2Placeholder").applyToEditText(streetAddress2Input);
		style.getContent("profile", "address", "cityPlaceholder").applyToEditText(cityInput);
		style.getContent("profile", "address", "zipPlaceholder").applyToEditText(zipCodeInput);
		style.getContent("profile", "address", "saveButton").applyToButton(saveButton);
		style.getContent("profile", "address", "cancelButton").applyToButton(cancelButton);

		addressData = data;
		// A single enabled state maps to red, so the drop-down's error text is shown in red.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
				new int[]{
				android.R.attr.state_enabled}
				},
				new int[] {Color.RED,}
		);
		dropDownWrapper.setErrorTextColor(colorStateList);

		// The first entry of the configured list holds all states in one string separated by ", ".
		// For example, "A, B, C" gives three items.
		String allStates = (String) style.getBusinessRules().getStringList("constants", "stateList").get(0);
		String[] stateArray = allStates.split(", ");
		for(String item: stateArray) {
			stateList.add(item);
		}

		// populate fields with existing values
		if(data.getAddress1() != null && !data.getAddress1().isEmpty()) {
			streetAddressInput.setText(data.getAddress1());
		}
		if(data.getAddress2() != null && !data.getAddress2().isEmpty()) {
			streetAddress2Input.setText(data.getAddress2());
		}
		if(data.getCity() != null && !data.getCity().isEmpty()) {
			cityInput.setText(data.getCity());
		}
		if(data.getTerritory() != null && !data.getTerritory().isEmpty()) {
			// If the stored territory is not in the list, the dropdown is left empty.
			// Passing false to setText keeps the dropdown from opening.
			int index = stateList.indexOf(data.getTerritory());
			if (index >= 0) {
				String territoryName = stateDropdown.getAdapter().getItem(index).toString();
				stateDropdown.setText(territoryName, false);
			}
		}
		if(data.getZip() != null && !data.getZip().isEmpty()) {
			zipCodeInput.setText(data.getZip());
		}

		// The watchers and focus listener are attached only here, after the fields are filled, so
		// the setText calls above do not trigger save-state updates.
		applyValidationRules(style);
	}

	public final void applyValidationRules(ConfigManager style) {
		String addressNotMatch = style.getContent("profile", "address", "address1Error").getValue();
		String cityNameError = style.getContent("profile", "address", "cityError").getValue();
		String zipCodeError = style.getContent("profile", "address", "zipError").getValue();
		requiredFieldError = style.getContent("profile", "address", "requiredFieldError").getValue();

		String addressRegex = style.getBusinessRules().getString("validation", "address1", "regex");
		String address2Regex = style.getBusinessRules().getString("validation", "address2", "regex");
		String cityRegex = style.getBusinessRules().getString("validation", "city", "regex");
		String zipCodeRegex = style.getBusinessRules().getString("validation", "zipCode", "regex");

		int address1MaxCharacters = style.getBusinessRules().getInt("validation", "address1", "maxCharacters");
		int address2MaxCharacters = style.getBusinessRules().getInt("validation", "address2", "maxCharacters");
		int zipCodeMaxCharacters = style.getBusinessRules().getInt("validation", "zipCode", "maxCharacters");

		streetAddressInput.createMessagedValidator(" ", addressNotMatch, addressRegex);
		streetAddressInput.setInputLength(address1MaxCharacters);
		streetAddress2Input.createMessagedValidator(" ", addressNotMatch, address2Regex);
		streetAddress2Input.setInputLength(address2MaxCharacters);
		if(streetAddress2Input.hasFocus() && !streetAddress2Input.isValid()) {
			streetAddress2Input.setError(addressNotMatch);
		}
		cityInput.createMessagedValidator(" ", cityNameError, cityRegex);
		zipCodeInput.createMessagedValidator(" ", zipCodeError, zipCodeRegex);
		zipCodeInput.setInputLength(zipCodeMaxCharacters);

		streetAddressInput.addTextWatcher(textWatcher);
		streetAddress2Input.addTextWatcher(textWatcher);
		cityInput.addTextWatcher(textWatcher);
		zipCodeInput.addTextWatcher(textWatcher);
		// The drop-down is a plain AutoCompleteTextView, so it takes the watcher through the
		// standard Android method.
		stateDropdown.addTextChangedListener(textWatcher);

		streetAddressInput.setOnFocusChangeListener(focusListener);
		streetAddress2Input.setOnFocusChangeListener(focusListener);
		cityInput.setOnFocusChangeListener(focusListener);
		zipCodeInput.setOnFocusChangeListener(focusListener);
		stateDropdown.setOnFocusChangeListener(focusListener);
	}
}
