/*
 * Shows list-style or grid-style action sheets built from JSON supplied by JS, and reports taps
 * back to JS. Both open methods take a sheet id, the sheet data as a JSON string and an optional
 * style, and each dismisses any dialog of its own kind before building a new one. The two dialogs
 * share one click listener, along with sheetId and isListSheet. As a result, the callback name and
 * id always belong to whichever sheet was opened last. onPause dismisses both dialogs.
 */
package com.zaldavan.orm.lib.ci.plugin.actionsheet;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.ui.dialog.ActionSheetGridDialog;
import com.zaldavan.orm.base.ui.dialog.ActionSheetListDialog;
import com.zaldavan.orm.base.utils.logger;

import org.json.JSONObject;

public class CIPActionSheet extends CIPlugin {

  private ActionSheetListDialog listDialog = null;

  private ActionSheetGridDialog gridDialog = null;

  /**
   * Chooses which JS callback the shared click listener invokes. It is set just before each dialog
   * is shown.
   */
  private boolean isListSheet = false;

  /**
   * The caller's identifier, echoed back as the first argument of every click callback.
   */
  private String sheetId;

  public CIPActionSheet(CIInterface dcInterface) {
    super(dcInterface);
  }

  @ORMPluginInteface
  @NotProguard
  public void openListSheet(String[] param, CIArgs cb) {
    showListSheet(param);
  }

  @ORMPluginInteface
  @NotProguard
  public void openGridSheet(String[] param, CIArgs cb) {
    showGridSheet(param);
  }

  /**
   * 显示列表Sheet
   * 
   * @param param 参数数组 0=sheetId 1=sheetData(JSON) 2=style(可空)
   */
  private void showListSheet(String[] param) {
    // 非空判断
    if (param == null || param.length < 2) {
      errorCallback("openListSheet", "error params!");
      return;
    }
    try {
      // Dismissing the previous list dialog first keeps at most one list sheet on screen.
      if (listDialog != null) {
        listDialog.dismiss();
        listDialog = null;
      }
      // 启动对话框
      listDialog = new ActionSheetListDialog(cipCxt.getCIActivity());
      // sheetid
      sheetId = param[0];
      // sheetData JSON
      JSONObject sheetData = new JSONObject(param[1]);
      // Style
      String style = "";
      if (param.length > 2) {
        style = param[2];
      }
      // 事件注册
      listDialog.setOnItemClickListener(itemClickListener);
      // 数据创建
      listDialog.setData(sheetData, style);

      // Set before show so a click on this sheet is reported through cbOpenListSheet.
      isListSheet = true;
      listDialog.show();
    } catch (Exception e) {
      logger.e(e);
      errorCallback("openListSheet", "error params!");
    }
  }

  /**
   * 显示宫格Sheet
   * 
   * @param param 参数数组 0=sheetId 1=sheetData(JSON) 2=style(可空)
   */
  private void showGridSheet(String[] param) {
    // 非空判断
    if (param == null || param.length < 2) {
      errorCallback("openGridSheet", "error params!");
      return;
    }
    try {
      if (gridDialog != null) {
        gridDialog.dismiss();
        gridDialog = null;
      }
      // 启动宫格对话框
      gridDialog = new ActionSheetGridDialog(cipCxt.getCIActivity());
      // sheetId
      sheetId = param[0];
      // sheetData JSON
      JSONObject sheetData = new JSONObject(param[1]);
      // Style
      String style = "";
      if (param.length > 2) {
        style = param[2];
      }
      // 事件注册
      gridDialog.setOnItemClickListener(itemClickListener);
      // 数据创建
      gridDialog.setData(sheetData, style);

      // A failure anywhere in this grid path is only logged, and no error callback reaches JS.
      isListSheet = false;
      gridDialog.show();
    } catch (Exception e) {
      logger.e(e);
    }
  }

  /**
   * 点击事件
   */
  private ActionSheetListDialog.OnItemClickListener itemClickListener = new ActionSheetListDialog.OnItemClickListener() {

    @Override
    public void onItemClickListener(String text, int idx) {
      // For example, after opening list sheet "s1", a tap that the dialog reports as index 2 calls
      // cipActionSheet.cbOpenListSheet with "s1" and "2".
      if (isListSheet) {
        execJs("cipActionSheet.cbOpenListSheet", sheetId, "" + idx);
      } else {
        execJs("cipActionSheet.cbOpenGridSheet", sheetId, "" + idx);
      }
    }
  };

  @Override
  public String getPluginName() {
    return "cipActionSheet";
  }

  @Override
  public boolean onCreate() {
    return false;
  }

  @Override
  public boolean onDestroy() {
    return false;
  }

  @Override
  public boolean onPause() {
    // Dismissing here means no sheet outlives a paused screen. A reopen therefore needs a new open
    // call from JS.
    try {
      // 如果界面“暂停”的时候，关闭对话框
      if (listDialog != null) {
        listDialog.dismiss();
        listDialog = null;
      }
      if (gridDialog != null) {
        gridDialog.dismiss();
        gridDialog = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean onResume() {
    return false;
  }
}
