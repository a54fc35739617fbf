package tv.melsadex.teadsevent.model;

import java.util.Date;

import tv.melsadex.teadsevent.utils.Config;

/**
 * This class is used to represent an event that needs to be sent to the server.
 * Store a creationDate, lastSending, nextSending, maxSending, a failure count and the url.
 */

public class Event {

    /**
     * Creation date of the event.
     */
    private Date creationDate;

    /**
     * Date of the last try to send the event.
     */
    private Date lastSending;

    /**
     * Date of the next try to send the event.
     */
    private Date nextSending;

    /**
     * Max date to try to send the event.
     */
    private Date maxSending;

    /**
     * Count representing the number of tentative to send the event.
     */
    private int failureCount;

    /**
     * Url aimed by the event.
     */
    private String url;

    /**
     * Identifier of the event.
     */
    private long id;

    public Event() {
        id = -1;
        creationDate = new Date();
        lastSending = new Date(0l);
        nextSending = new Date(0l);
        maxSending = new Date(creationDate.getTime() + Config.expirationDelay);
        failureCount = 0;
    }

    public Event(String url) {
        this();
        this.url = url;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastSending() {
        return lastSending;
    }

    public Date getNextSending() {
        return nextSending;
    }

    public Date getMaxSending() {
        return maxSending;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public String getUrl() {
        return url;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLastSending(Date lastSending) {
        this.lastSending = lastSending;
    }

    public void setNextSending(Date nextSending) {
        this.nextSending = nextSending;
    }

    public void setMaxSending(Date maxSending) {
        this.maxSending = maxSending;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (failureCount != event.failureCount) return false;
        if (id != event.id) return false;
        if (creationDate != null ? !creationDate.equals(event.creationDate) : event.creationDate != null)
            return false;
        if (lastSending != null ? !lastSending.equals(event.lastSending) : event.lastSending != null)
            return false;
        if (nextSending != null ? !nextSending.equals(event.nextSending) : event.nextSending != null)
            return false;
        if (maxSending != null ? !maxSending.equals(event.maxSending) : event.maxSending != null)
            return false;
        return url != null ? url.equals(event.url) : event.url == null;

    }

    @Override
    public int hashCode() {
        int result = creationDate != null ? creationDate.hashCode() : 0;
        result = 31 * result + (lastSending != null ? lastSending.hashCode() : 0);
        result = 31 * result + (nextSending != null ? nextSending.hashCode() : 0);
        result = 31 * result + (maxSending != null ? maxSending.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + failureCount;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mCreationDate=" + creationDate +
                ", mLastSending=" + lastSending +
                ", mNextSending=" + nextSending +
                ", mMaxSending=" + maxSending +
                ", mUrl='" + url + '\'' +
                ", mFailureCount=" + failureCount +
                ", mId=" + id +
                '}';
    }
}
