/*
 * Exposes date, time and text-input pickers to the web page: each public entry point hands its
 * string arguments to a private show method, which stores args[0] in callbackId and shows a
 * RLTimePopupWindow or InputDialog at the bottom of the WebView. When the user picks a value, the
 * listener calls execJs with a "cipControl.cb..." function name, the stored callbackId and the
 * picked fields as strings. Only one popupWindow exists at a time, and each show method dismisses
 * the previous one first. The back-button and destroy hooks also close it.
 */
package com.zaldavan.orm.lib.ci.plugin.control;

import android.view.Gravity;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.ui.view.pickview.RLTimePopupWindow;
import com.zaldavan.orm.base.utils.logger;

import java.util.Calendar;
import java.util.Date;

/**
 * 控制插件
 * 
 */
public class CIPControl extends CIPlugin {

    /**
     * 选择器控件
     */
    RLTimePopupWindow popupWindow;
    /**
     * 选择器返回结果后的回调id
     */
    private String callbackId;

    public CIPControl(CIInterface cx) {
	super(cx);
    }

    @Override
    public String getPluginName() {
	// Matches the "cipControl." prefix of every JS callback name passed to execJs in this class.
	return "cipControl";
    }

    @ORMPluginInteface
    @NotProguard
    public void openDatePicker(String[] args, CIArgs callbackId) {
	// The CIArgs parameter is ignored; the callback id is read from args[0] inside showDatePicker.
	showDatePicker(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void openTimePicker(String[] args, CIArgs callbackId) {
	showTimePicker(args);
    }

    /**
     * 显示年月日时间选择器，可以选择日期的范围
     * 
     * @param args
     */
    private void showDatePicker(final String[] args) {
	// Parsing and popup creation both run on the UI thread, so popupWindow is only touched there.
	cipCxt.getCIActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// Starts from the current date and time; fields not given in args keep their current
		// values, including the hour, minute and seconds.
		Calendar calendar = Calendar.getInstance();
		int max = 0;
		int min = 0;
		boolean showDay = true;

		if (args != null) {
		    if (args.length > 0) {
			// Stored in the shared field, so a later picker call replaces the id that this popup's
			// listener will report.
			callbackId = args[0];
		    }
		    if (args.length > 1) {
			// Any second argument other than "1" hides the day column. For example, ["cb","0"]
			// opens a year-month picker.
			if ("1".equals(args[1])) {
			    showDay = true;
			} else {
			    showDay = false;
			}
		    }
		    // One try block covers all numeric fields, so the first bad number skips every later
		    // field while keeping the earlier ones. For example, ["cb","1","2020","x","5"] sets
		    // the year to 2020, leaves the month and day as today's, and leaves max and min at 0.
		    try {
			if (args.length > 2) {
			    String strYear = args[2].trim();
			    calendar.set(Calendar.YEAR,
				    Integer.parseInt(strYear));
			}
			if (args.length > 3) {
			    String strMonth = args[3].trim();
			    // Input months are 1-based, so "3" becomes Calendar.MARCH (2). The default lenient
			    // Calendar rolls over out-of-range values instead of rejecting them.
			    calendar.set(Calendar.MONTH,
				    Integer.parseInt(strMonth) - 1);
			}
			if (args.length > 4) {
			    String strDay = args[4].trim();
			    calendar.set(Calendar.DAY_OF_MONTH,
				    Integer.parseInt(strDay));
			}

			if (args.length > 5) {
			    String strMax = args[5].trim();
			    max = Integer.parseInt(strMax);
			}
			if (args.length > 6) {
			    String strMin = args[6].trim();
			    min = Integer.parseInt(strMin);
			}

		    } catch (NumberFormatException e) {
			logger.e(e);
		    } catch (Exception e) {
			logger.e(e);
		    }
		}
		logger.i(calendar.toString());

		// Closes any picker still open from an earlier call before creating the new one.
		if (popupWindow != null) {
		    popupWindow.dismiss();
		    popupWindow = null;
		}

		if (showDay) {
		    popupWindow = new RLTimePopupWindow(cipCxt.getCIActivity(),
			    RLTimePopupWindow.Type.YEAR_MONTH_DAY);
		} else {
		    popupWindow = new RLTimePopupWindow(cipCxt.getCIActivity(),
			    RLTimePopupWindow.Type.YEAR_MONTH);
		}
		popupWindow.setTime(calendar.getTime());

		// The range is applied only when both values are non-zero and max is less than min. For
		// example, max=1990 and min=2020 gives setRange(1990, 2020); with max=0 or min=0, no range
		// is set.
		if (max != 0 && min != 0 && max < min) {
		    popupWindow.setRange(max, min);
		}

		popupWindow.showAtLocation(cipCxt.getWebView(), Gravity.BOTTOM,
			0, 0);

		popupWindow.setOnTimeSelectListener(new RLTimePopupWindow.OnTimeSelectListener() {

		    @Override
		    public void onTimeSelect(Date date) {
			// 选择完日历后回调
			Calendar resultCalendar = Calendar.getInstance();
			resultCalendar.setTime(date);

			// Calendar.MONTH is sent as it is, so the month reaches JS zero-based: a March pick is
			// sent as "2".
			execJs("cipControl.cbOpenDatePicker", callbackId, ""
				+ resultCalendar.get(Calendar.YEAR), ""
				+ resultCalendar.get(Calendar.MONTH), ""
				+ resultCalendar.get(Calendar.DAY_OF_MONTH));
		    }
		});
	    }
	});
    }

    @ORMPluginInteface
    @NotProguard()
    public void openTimeAndSecondPicker(final String[] args, CIArgs callbackId) {
	// The CIArgs parameter is ignored; the callback id comes from args[0].
	showTimeAndSecondPicker(args);
    }

    /**
     * 显示时间与秒的选择器
     * 
     * @param args
     */
    private void showTimeAndSecondPicker(final String[] args) {
	final Calendar calendar = Calendar.getInstance();

	// With null or empty args, nothing is shown and no callback is made.
	if (args != null && args.length != 0) {
	    callbackId = args[0];
	    // The time is preset only when exactly four args (id, hour, minute, second) are given.
	    // Otherwise the picker opens at the current time.
	    if (args != null && args.length == 4) {
		try {
		    String strHour = args[1].trim();
		    String strMin = args[2].trim();
		    String strSec = args[3].trim();
		    int hour = Integer.parseInt(strHour);
		    int min = Integer.parseInt(strMin);
		    int sec = Integer.parseInt(strSec);
		    // Parsing happens on the calling thread, and only the finished Calendar is captured by
		    // the UI runnable.
		    calendar.set(Calendar.HOUR_OF_DAY, hour);
		    calendar.set(Calendar.MINUTE, min);
		    calendar.set(Calendar.SECOND, sec);

		} catch (NumberFormatException e) {
		    logger.e(e);
		}
	    }
	    logger.i(calendar.toString());

	    cipCxt.getCIActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		    }
		    popupWindow = new RLTimePopupWindow(cipCxt.getCIActivity(),
			    RLTimePopupWindow.Type.HOURS_MINS_SECOND);
		    popupWindow.setTime(calendar.getTime());
		    popupWindow.showAtLocation(cipCxt.getWebView(),
			    Gravity.BOTTOM, 0, 0);

		    popupWindow
			    .setOnTimeSelectListener(new RLTimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
				    // 选择完日历后回调
				    Calendar resultCalendar = Calendar
					    .getInstance();
				    resultCalendar.setTime(date);
				    // Sends the hour (0–23), minute and second as three separate strings after the
				    // callback id.
				    execJs("cipControl.cbOpenTimeAndSecondPicker",
					    callbackId,
					    ""
						    + resultCalendar
							    .get(Calendar.HOUR_OF_DAY),
					    ""
						    + resultCalendar
							    .get(Calendar.MINUTE),
					    ""
						    + resultCalendar
							    .get(Calendar.SECOND));
				}
			    });
		}
	    });
	}
    }

    /**
     * 显示时间选择器
     * 
     * @param args
     */
    private void showTimePicker(final String[] args) {
	final Calendar calendar = Calendar.getInstance();

	if (args != null && args.length != 0) {
	    callbackId = args[0];
	    // Needs exactly three args (id, hour, minute) to preset the time. Any other count, or a
	    // bad number, leaves it at the current time.
	    if (args != null && args.length == 3) {
		try {
		    String strHour = args[1].trim();
		    String strMin = args[2].trim();
		    int hour = Integer.parseInt(strHour);
		    int min = Integer.parseInt(strMin);
		    calendar.set(Calendar.HOUR_OF_DAY, hour);
		    calendar.set(Calendar.MINUTE, min);

		} catch (NumberFormatException e) {
		    logger.e(e);
		}
	    }
	    logger.i(calendar.toString());

	    cipCxt.getCIActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		    }
		    popupWindow = new RLTimePopupWindow(cipCxt.getCIActivity(),
			    RLTimePopupWindow.Type.HOURS_MINS);
		    popupWindow.setTime(calendar.getTime());
		    popupWindow.showAtLocation(cipCxt.getWebView(),
			    Gravity.BOTTOM, 0, 0);

		    popupWindow
			    .setOnTimeSelectListener(new RLTimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
				    // 选择完日历后回调
				    Calendar resultCalendar = Calendar
					    .getInstance();
				    resultCalendar.setTime(date);
				    // Sends the 24-hour hour and the minute.
				    execJs("cipControl.cbOpenTimePicker",
					    callbackId,
					    ""
						    + resultCalendar
							    .get(Calendar.HOUR_OF_DAY),
					    ""
						    + resultCalendar
							    .get(Calendar.MINUTE));
				}
			    });
		}
	    });
	}
    }

    @Override
    public boolean onCreate() {
	// The lifecycle hooks return false because this plugin does nothing on create, pause or
	// resume.
	return false;
    }

    @Override
    public boolean onPause() {
	return false;
    }

    @Override
    public boolean onResume() {
	return false;
    }

    @Override
    public boolean holdBackBtnPress() {
	// Consumes the back press only while a picker is visible, closing it and returning true.
	// Otherwise the press is left to other handlers.
	if (popupWindow != null && popupWindow.isShowing()) {
	    popupWindow.dismiss();
	    popupWindow = null;
	    return true;
	}
	return false;
    }

    @Override
    public boolean onDestroy() {
	// Closes any open picker so it does not outlive the plugin.
	if (popupWindow != null) {
	    popupWindow.dismiss();
	    popupWindow = null;
	}
	return true;
    }

    @ORMPluginInteface
    @NotProguard()
    public void openDateAndTimePicker(final String[] args, CIArgs callbackId) {
	showDateAndTimePicker(args);
    }

    /**
     * 显示时间和日期的选择器
     * 
     * @param args
     */
    private void showDateAndTimePicker(final String[] args) {
	// Args are laid out as id, year, 1-based month, day, hour, minute. The first value that fails
	// to parse stops the fields that follow it.
	if (args != null && args.length != 0) {
	    callbackId = args[0];
	    cipCxt.getCIActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    Calendar calendar = Calendar.getInstance();

		    if (args != null) {
			try {
			    if (args.length > 1) {
				String strYear = args[1].trim();
				calendar.set(Calendar.YEAR,
					Integer.parseInt(strYear));
			    }
			    if (args.length > 2) {
				String strMonth = args[2].trim();
				calendar.set(Calendar.MONTH,
					Integer.parseInt(strMonth) - 1);
			    }
			    if (args.length > 3) {
				String strDay = args[3].trim();
				calendar.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(strDay));
			    }

			    if (args.length > 4) {
				String strHour = args[4].trim();
				calendar.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(strHour));
			    }
			    if (args.length > 5) {
				String strMin = args[5].trim();
				calendar.set(Calendar.MINUTE,
					Integer.parseInt(strMin));
			    }

			} catch (Exception e) {
			    logger.e(e);
			}
		    }
		    logger.i(calendar.toString());

		    if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		    }
		    popupWindow = new RLTimePopupWindow(cipCxt.getCIActivity(),
			    RLTimePopupWindow.Type.ALL);
		    popupWindow.setTime(calendar.getTime());
		    popupWindow.showAtLocation(cipCxt.getWebView(),
			    Gravity.BOTTOM, 0, 0);

		    popupWindow
			    .setOnTimeSelectListener(new RLTimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
				    // 选择完日历后回调
				    Calendar resultCalendar = Calendar
					    .getInstance();
				    resultCalendar.setTime(date);
				    // Reports year, zero-based month, day, 24-hour hour and minute, in that order.
				    execJs("cipControl.cbOpenDateAndTimePicker",
					    callbackId,
					    ""
						    + resultCalendar
							    .get(Calendar.YEAR),
					    ""
						    + resultCalendar
							    .get(Calendar.MONTH),
					    ""
						    + resultCalendar
							    .get(Calendar.DAY_OF_MONTH),
					    ""
						    + resultCalendar
							    .get(Calendar.HOUR_OF_DAY),
					    ""
						    + resultCalendar
							    .get(Calendar.MINUTE));
				}
			    });
		}
	    });
	}
    }

    @ORMPluginInteface
    @NotProguard
    public void openInputDialog(final String[] params, CIArgs args) {
	// The params array is the only input used; the CIArgs parameter is ignored.
	showInputDialog(params);
    }

    /**
     * 显示输入框
     * 
     * @param params
     */
    private void showInputDialog(final String[] params) {
	cipCxt.getCIActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		// With fewer than five params (id, multiline flag, value, hint, title), the page gets an
		// error callback for "openInputDialog" and no dialog is shown.
		if (params.length < 5) {
		    errorCallback("openInputDialog", "args error!");
		    return;
		}
		callbackId = params[0];
		String value = null, hint = null, title = null, okBtn = null, cancelBtn = null;
		int isMult;
		try {
		    // A multiline flag that is not a number falls back to 0.
		    isMult = Integer.parseInt(params[1].trim());
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		    isMult = 0;
		}
		value = params[2];
		hint = params[3];
		if (params.length > 4) {
		    title = params[4];
		}

		// The OK and cancel button labels are optional and stay null when absent.
		if (params.length > 5) {
		    okBtn = params[5];
		}
		if (params.length > 6) {
		    cancelBtn = params[6];
		}

		InputDialog.show(cipCxt.getCIActivity(), isMult, value,
			hint, title, okBtn, cancelBtn,
			new InputDialog.OnInputFinishCallback() {

			    @Override
			    public void onInputFinish(InputDialog dialog) {
				// Returns only the entered text, read from the dialog when input finishes.
				execJs("cipControl.cbOpenInputDialog",
					callbackId, dialog.getInputText());
			    }
			});
	    }
	});

    }
}
