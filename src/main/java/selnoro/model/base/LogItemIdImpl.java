package selnoro.model.base;

class LogItemIdImpl implements LogItemId {
	private final long id;
	
	
	LogItemIdImpl(long id) {
		this.id = id;
	}
	
	
	@Override
	public long get() { return id; }
	
	/**
	 * Equal by value, so ids built from different items match in sets and maps.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof LogItemIdImpl)) return false;
		return id == ((LogItemIdImpl) obj).id;
	}
	
	@Override
	public int hashCode() { return Long.hashCode(id); }
	
	@Override
	public String toString() { return String.valueOf(id); }
}
