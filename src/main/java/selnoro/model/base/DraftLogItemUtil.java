package selnoro.model.base;

import java.util.Objects;

public class DraftLogItemUtil {
	private DraftLogItemUtil() {
	}
	
	
	/**
	 * {@link ReadOnlyLogItem} から {@link DraftLogItem} を生成する。<br>
	 *
	 * @param item クローン元
	 *
	 * @return  {@link DraftLogItem}
	 */
	public static DraftLogItem create(ReadOnlyLogItem item) {
		Objects.requireNonNull(item);
		
		ReadOnlyLogItemHeader header = item.getLogItemHeader();
		// The header's updatedAt becomes the draft's dateTime. The LogItemId is not carried over.
		return DraftLogItem.create(header.getUpdatedAt(), header.getTitle(),
				header.getCategory(), header.getTagList(),
				item.getBody(), item.getTrashedAt().orElse(null));
	}
}
