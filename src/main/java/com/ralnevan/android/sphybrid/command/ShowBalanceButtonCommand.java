package com.ralnevan.android.sphybrid.command;

import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.Map;

import jp.obtarel.dot.Dot;

public class ShowBalanceButtonCommand implements Command {

	@Override
	public String getName() {
		return "/show_balance_button";
	}
	
	@Override
	public String getJSInterface() {
		// input: rect as [left, top, width, height]
		return "window.sphybrid.showBalanceButton = function(rect){"
				+ " if(rect instanceof Array && rect.length == 4){"
				+ "   location.href=\"sphybrid://"
				+ getName()
				+ "#left=\" + rect[0] + \"&top=\" + rect[1] + \"&width=\" + rect[2] + \"&height=\" + rect[3];"
				+ " }else{"
				+ "  console.log(\"error, invalid rect parameter\"); "
				+ " }};";
	}
	
	@Override
	public void execute(Dot activity, Map<String, String> params) {
		if (Log.isShowDebugLog()) {
			Log.d("ShowBalanceButton", "input" + params.toString());
		}

		// parseInt throws NumberFormatException for a missing value or a non-integer such as
		// "10.5" or "undefined". It is caught below and the command is ignored.
		int left, top, width, height;
		try {
			left = Integer.parseInt(params.get("left"));
			top = Integer.parseInt(params.get("top"));
			width = Integer.parseInt(params.get("width"));
			height = Integer.parseInt(params.get("height"));
		} catch (NumberFormatException e) {
			Log.d("ShowBalanceButton", "invalid rect parameter: " + params.toString());
			return;
		}
		activity.getGameViewController().showBalanceButton(new WGFViewRect(left, top, width, height));
	}

}
