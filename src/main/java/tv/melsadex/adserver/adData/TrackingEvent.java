package tv.melsadex.adserver.adData;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracking event of the creative: its name (with the resolved offset, if any) and the URLs to hit.
 */
public class TrackingEvent
{
	private String name;
	private String offset;
	private List<String> urls = new ArrayList<>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOffset(String offset)
	{
		this.offset = offset;
	}

	public void addUrl(String url)
	{
		urls.add(url);
	}

	public List<String> getUrls()
	{
		return urls;
	}

	@Override
	public String toString()
	{
		return "TrackingEvent{" +
				"name='" + name + '\'' +
				", offset='" + offset + '\'' +
				", urls=" + urls +
				'}';
	}
}
