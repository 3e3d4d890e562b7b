/*
 * Provides static helpers for an Android activity's UI: short toasts, visibility and enabled-state
 * switches, soft-keyboard control, title text, a restart without animation, and a reflection-based
 * wiring scheme that works by naming. bindViews fills each View-typed field of the activity with
 * the view whose R.id constant has the same name as the field. The hookup methods then read those
 * fields and attach listeners that call public activity methods named after the field plus a
 * suffix such as _onClick. Order matters: bindViews needs the content view already set, and each
 * hookup method skips fields that are still null, so the hookups must run after bindViews.
 */
package com.syvito.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds no state; every method works only on the objects passed in.
 */
public class UIHelper {
    /**
     * Shows _message as a short toast and ignores a null context instead of failing; the other two
     * toast methods below do exactly the same.
     */
    public static void showInternalIssueToast(Context _context, String _message) {
        if (_context == null) {
            // no context available
            return;
        }

        Toast toast = Toast.makeText(_context, _message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same behaviour as showInternalIssueToast: a short toast, and nothing at all on a null
     * context.
     */
    public static void showMinorIssueToast(Context _context, String _message) {
        if (_context == null) {
            // no context available
            return;
        }

        Toast toast = Toast.makeText(_context, _message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showMessageToast(Context _context, String _message) {
        if (_context == null) {
            // no context available
            return;
        }

        Toast toast = Toast.makeText(_context, _message, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Asks for a window without a title bar. Any exception from requestWindowFeature is swallowed,
     * including the one the platform raises when content has already been added, so a call made
     * too late simply leaves the title bar in place.
     */
    public static void activityRequestFeatureNoWindow(Activity _activity) {
        try {
            _activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Hides the text view with GONE, so it takes no layout space, when its text is empty according
     * to StringHelper.isEmpty, and shows it otherwise; the same call therefore also brings back a
     * view hidden earlier.
     */
    public static void makeGoneIfEmpty(TextView _widget) {
        if (_widget == null) {
            return;
        }

        if (StringHelper.isEmpty(_widget.getText().toString())) {
            _widget.setVisibility(View.GONE);
        } else {
            _widget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides by measured width rather than by drawable: a width of 0 hides the image and any
     * positive width shows it. A view reports width 0 until it has been laid out.
     */
    public static void makeGoneIfEmpty(ImageView _widget) {
        if (_widget == null) {
            return;
        }

        if (_widget.getWidth() == 0) {
            _widget.setVisibility(View.GONE);
        } else {
            _widget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the fragment's root view between VISIBLE and GONE; only a null fragment is checked,
     * so the fragment must already have created its view.
     */
    public static void makeVisible(Fragment _fragment, boolean _is_visible) {
        if (_fragment == null) {
            return;
        }

        if (_is_visible) {
            _fragment.getView().setVisibility(View.VISIBLE);
        } else {
            _fragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * False gives GONE rather than INVISIBLE, so the surrounding layout closes the gap the view
     * leaves.
     */
    public static void makeVisible(View _view, boolean _is_visible) {
        if (_view == null) {
            return;
        }

        if (_is_visible) {
            _view.setVisibility(View.VISIBLE);
        } else {
            _view.setVisibility(View.GONE);
        }
    }

	/**
	 * Disabling also fades the button to alpha 128 on ImageView's 0–255 scale, about half opacity,
	 * as a visual cue; enabling restores full opacity 255.
	 */
	public static void makeEnabled(final ImageButton _imageButton, boolean _is_enabled) {
		if (_imageButton == null) {
			return;
		}
		
		if (_is_enabled) {
			_imageButton.setEnabled(true);
			_imageButton.setAlpha(255);
		} else {
			_imageButton.setEnabled(false);
			_imageButton.setAlpha(128);
		}
	}


    /**
     * Walks the class chain from the activity's runtime class up to, but not including,
     * android.app.Activity, so fields declared in intermediate base activities are bound too. Each
     * field whose declared type is View or a subclass is matched by exact name to an R.id
     * constant: a field named titleText receives findViewById(R.id.titleText). Call it after the
     * content view is set; otherwise findViewById returns null for every id and each field is
     * logged and left unchanged.
     */
    public static void bindViews(Activity _activity) {
        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (Field instance_field : instance_fields) {
                // The check uses the declared field type, so a field declared as Object is skipped
                // even if it holds a view.
                if (!View.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't views
                    continue;
                }

                LogHelper.debug(false, _activity, "field=" + instance_field.getName());

                // A failure on one field never stops the loop; each case below logs and moves on
                // to the next field.
                try {
                    // getField throws NoSuchFieldException when R.id has no constant with this
                    // name. The ids are static fields, so the argument to getInt is not used to
                    // find the value.
                    Field f_R_id = R.id.class.getField(instance_field.getName());
                    int value = f_R_id.getInt(R.id.class);
                    View view = _activity.findViewById(value);
                    // A null result means the id exists in R.id but not in the current layout; the
                    // field keeps its previous value.
                    if (view == null) {
                        // the view does not exist in the layout
                        LogHelper.debug(true, _activity, "Field expected in Layout but not found", "name=", instance_field.getName());
                        continue;
                    }

                    // set reference
                    instance_field.set(_activity, view);
                } catch (NoSuchFieldException e) {
                    // the field does not exist in R.id
                    LogHelper.debug(true, _activity, "Field expected in R.id but not found", "name=", instance_field.getName());
                    continue;
                } catch (IllegalAccessException e) {
                    // can't set the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                } catch (Exception e) {
                    // some other issue
                    LogHelper.debug(true, _activity, "Generic Exception", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }

    /**
     * For each ImageButton field that is already filled, looks up a public activity method named
     * after the field plus _onClick that takes exactly one ImageButton. For example, a field
     * saveButton is wired to public void saveButton_onClick(ImageButton). getMethod finds only
     * public methods and needs the exact parameter type, so a method taking View is not matched.
     * When a method is found, its listener replaces any click listener set earlier.
     */
    public static void hookupImageButtons(final Activity _activity) {
        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (final Field instance_field : instance_fields) {
                if (!ImageButton.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't buttons
                    continue;
                }

                LogHelper.debug(true, _activity, "field=" + instance_field.getName());

                try {
                    // A null value means bindViews did not fill the field, for example because the
                    // view was not in the layout, and the button is skipped.
                    final ImageButton button = (ImageButton) instance_field.get(_activity);
                    if (button == null) {
                        LogHelper.debug(true, _activity, "Button is stil NULL", "field=" + instance_field.getName());
                        continue;
                    }

                    // look up a callback method based on the naming convention
                    String callback_method_name = instance_field.getName() + "_onClick";
                    try {
                        // The lookup uses the runtime class rather than current_class, and
                        // getMethod includes inherited public methods, so the callback may be
                        // declared in a base activity.
                        final Method callback_onClick = _activity.getClass().getMethod(callback_method_name, ImageButton.class);

                        // The listener ignores the View the platform passes in and hands the
                        // captured button to the callback instead.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogHelper.debug(false, _activity, "clicked", "field=" + instance_field.getName());
                                try {
                                    // An exception thrown inside the callback arrives wrapped in
                                    // InvocationTargetException and is only logged, so a failing
                                    // handler does not end the click with an error.
                                    callback_onClick.invoke(_activity, button);
                                } catch (IllegalAccessException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
                                } catch (InvocationTargetException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
                                }
                            }
                        });
                    } catch (NoSuchMethodException e) {
                        // this isn't an error.. the callback doesn't have to exist
                        LogHelper.debug(true,_activity, "no callback", "method=", callback_method_name);
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    // can't read the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }

    /**
     * Uses the same scheme for Button fields, with callbacks of the form
     * fieldName_onClick(Button). ToggleButton extends CompoundButton, which extends Button, so
     * toggle fields also pass this check and get a click listener here if a matching method with a
     * Button parameter exists. This is independent of hookupToggleButtons.
     */
    public static void hookupButtons(final Activity _activity) {
        LogHelper.debug(false, _activity, "hookupButtons");

        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (final Field instance_field : instance_fields) {
                if (!Button.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't buttons
                    continue;
                }

                LogHelper.debug(true, _activity, "field=" + instance_field.getName());

                try {
                    final Button button = (Button) instance_field.get(_activity);
                    if (button == null) {
                        LogHelper.debug(true, _activity, "Button is stil NULL", "field=" + instance_field.getName());
                        continue;
                    }

                    // look up a callback method based on the naming convention
                    String callback_method_name = instance_field.getName() + "_onClick";
                    try {
                        // The parameter type must be Button exactly; a callback declared with
                        // ToggleButton or View is not found here.
                        final Method callback_onClick = _activity.getClass().getMethod(callback_method_name, Button.class);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogHelper.debug(true, _activity, "clicked", "field=" + instance_field.getName());
                                try {
                                    callback_onClick.invoke(_activity, button);
                                } catch (IllegalAccessException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
                                } catch (InvocationTargetException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
                                }
                            }
                        });
                    } catch (NoSuchMethodException e) {
                        // this isn't an error.. the callback doesn't have to exist
                        LogHelper.debug(true, _activity, "no callback", "method=", callback_method_name);
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    // can't read the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }


    /**
     * Attaches a checked-change listener that calls fieldName_onCheckedChanged(ToggleButton); for
     * example, a field muteToggle calls muteToggle_onCheckedChanged.
     */
    public static void hookupToggleButtons(final Activity _activity) {
        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (final Field instance_field : instance_fields) {
                if (!ToggleButton.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't buttons
                    continue;
                }

                LogHelper.debug(true, _activity, "field=" + instance_field.getName());

                try {
                    final ToggleButton button = (ToggleButton) instance_field.get(_activity);
                    if (button == null) {
                        LogHelper.debug(true, _activity, "ToggleButton is stil NULL", "field=" + instance_field.getName());
                        continue;
                    }

                    // look up a callback method based on the naming convention
                    String callback_method_name = instance_field.getName() + "_onCheckedChanged";
                    try {
                        final Method callback_onCheckedChanged = _activity.getClass().getMethod(callback_method_name, ToggleButton.class);

                      	button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                      		@Override
							public void onCheckedChanged(CompoundButton v, boolean changed) {
                                LogHelper.debug(false, _activity, "clicked", "field=" + instance_field.getName());
                                try {
                                    callback_onCheckedChanged.invoke(_activity, button);
                                } catch (IllegalAccessException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, e);
                                } catch (InvocationTargetException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, e);
                                }
                            }
                        });
                    } catch (NoSuchMethodException e) {
                        // this isn't an error.. the callback doesn't have to exist
                        LogHelper.debug(true, _activity, "no callback", "method=", callback_method_name);
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    // can't read the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }


    /**
     * The callback has the form fieldName_onItemClick(ListView, Object) and receives the adapter
     * item at the clicked row, not the position or the row id.
     */
    public static void hookupListViews(final Activity _activity) {
        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (final Field instance_field : instance_fields) {
                if (!ListView.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't ListViews
                    continue;
                }

                LogHelper.debug(true, _activity, "field=" + instance_field.getName());

                try {
                    final ListView listView = (ListView) instance_field.get(_activity);
                    if (listView == null) {
                        LogHelper.debug(true, _activity, "ListView is still NULL", "field=", instance_field.getName());
                        continue;
                    }

                    // look up a callback method based on the naming convention
                    String callback_method_name = instance_field.getName() + "_onItemClick";
                    try {
                        final Method callback_onItemClick = _activity.getClass().getMethod(callback_method_name, ListView.class, Object.class);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        	public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                        		Object item = null;
                        		try {
                                   	// getItemAtPosition asks the adapter for the item; an
                                   	// out-of-range position ends the click without calling the
                                   	// callback.
                                   	item = listView.getItemAtPosition(_position);                           		
                        		} catch (IndexOutOfBoundsException e) {
                        			LogHelper.debug(true, _activity, "clicked", "IndexError - this OK, probably no items");
                        			return;
                        		}                           		                           		                           		
                           		
                                LogHelper.debug(true, _activity, "clicked", "field=", instance_field.getName(), "item=", item);
                                try {
                                    // For example, a click on row 2 passes
                                    // listView.getItemAtPosition(2) as the second argument.
                                    callback_onItemClick.invoke(_activity, listView, item);
                                } catch (IllegalAccessException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onItemClick, e);
                                } catch (InvocationTargetException e) {
                                    LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onItemClick, e);
                                }
                            }
                        });
                    } catch (NoSuchMethodException e) {
                        // this isn't an error.. the callback doesn't have to exist
                        LogHelper.debug(true, _activity, "no callback", "method=", callback_method_name);
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    // can't read the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }

    /**
     * Gives each non-null WebView field its own UIWebViewClient, with the field name as the
     * callback prefix. A field named browser routes page events to activity methods such as
     * browser_onPageFinished. This replaces any WebViewClient set on the view earlier.
     */
    public static void hookupWebView(final Activity _activity) {
        Class current_class = _activity.getClass();

        while (current_class != Activity.class) {
            Field[] instance_fields = current_class.getDeclaredFields();
            for (final Field instance_field : instance_fields) {
                if (!WebView.class.isAssignableFrom(instance_field.getType())) {
                    // skip fields that aren't WebViews
                    continue;
                }

                LogHelper.debug(true, _activity, "field=" + instance_field.getName());

                try {
                    final WebView webView = (WebView) instance_field.get(_activity);

                    if (webView == null) {
                        LogHelper.debug(true, _activity, "WebView is still NULL", "field=" + instance_field.getName());
                        continue;
                    }

                    // update ui on page load
                    UIWebViewClient uiWebViewClient = new UIWebViewClient(_activity, instance_field.getName());
                    webView.setWebViewClient(uiWebViewClient);

                } catch (IllegalAccessException e) {
                    // can't read the field
                    LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), e);
                    continue;
                }
            }
            current_class = current_class.getSuperclass();
        }
        return;
    }

    /**
     * Restarts the activity by finishing it and launching the same Intent again. The two
     * overridePendingTransition(0, 0) calls, around finish and around start, together with
     * FLAG_ACTIVITY_NO_ANIMATION suppress the exit and entry animations. The flag is added to the
     * activity's own Intent object, so it stays on that Intent.
     */
    public static void restartActivity(Activity _activity) {
        Intent intent = _activity.getIntent();
        _activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _activity.finish();

        _activity.overridePendingTransition(0, 0);
        _activity.startActivity(intent);
    }


    /**
     * Hides the soft keyboard of the window that holds _field; the view is needed only for its
     * window token. A null activity or field does nothing.
     */
    public static void keyboardHide(Activity _activity, View _field) {
        if (_activity == null) {
            return;
        }

        if (_field == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_field.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for _field; flag 0 passes neither SHOW_IMPLICIT
     * nor SHOW_FORCED. A null activity or field does nothing.
     */
    public static void keyboardShow(Activity _activity, final View _field) {
        if (_activity == null) {
            return;
        }

        if (_field == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_field, 0);
    }


    /**
     * Writes the item's title into the text view; a null view or item leaves the current text as
     * it is.
     */
    public static void setNavTitle(Activity _activity, TextView _textView, AbstractItem _item) {
        if (_textView == null) {
            return;
        }

        if (_item == null) {
            return;
        }

        _textView.setText(_item.getTitle());
    }

    /**
     * Only the view is null-checked here; the text goes through StringHelper.unnulled before it is
     * set.
     */
    public static void setNavTitle(Activity _activity, TextView _textView, String _text) {
        if (_textView == null) {
            return;
        }

        _textView.setText(StringHelper.unnulled(_text));
    }


}
