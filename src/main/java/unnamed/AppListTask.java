/*
 * Supplies CachedFetcher with the API path "app", no package name, and a fastjson parser for the
 * AppInfo array; an empty response gives null.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.evnefen.portal.model.AppInfo;

import java.util.List;

/**
 * 应用列表：从本机应用服务取出第 index 条起的一页
 */
public class AppListTask extends CachedFetcher<List<AppInfo>> {

	@Override
	protected List<AppInfo> parse(String jsonString) {
		if (StringUtil.isEmpty(jsonString)) {
			return null;
		}
		return JSON.parseArray(jsonString, AppInfo.class);
	}

	@Override
	protected String getPackageName() {
		return null;
	}

	@Override
	protected String getApiPath() {
		return "app";
	}
}
