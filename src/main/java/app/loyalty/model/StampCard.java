/*
 * Models one stamp card linking a card, a customer and a merchant, with the counts stampNumber and
 * userStamps, several timestamps and a completed flag. Getters and chained setters cover most
 * fields, and each setter returns this, so a parsed card can be changed in place and sent back.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class StampCard extends GenericJson {

    @Key
    @JsonString
    private Long id;

    @Key
    @JsonString
    private Long fkCard;

    /**
     * fkUserCustomer has no getter or setter; reach it by name through get and set.
     */
    @Key
    @JsonString
    private Long fkUserCustomer;

    @Key
    @JsonString
    private Long fkUserMerchant;

    /**
     * creationDateTimestamp has no typed accessor; read it with get("creationDateTimestamp").
     */
    @Key
    private DateTime creationDateTimestamp;
    @Key
    private DateTime deadline;

    @Key
    private DateTime lastUpdateTimestamp;

    @Key
    private DateTime completionTimestamp;

    /**
     * A boxed Boolean, so it is null rather than false when the JSON omits the key; callers
     * testing it must handle null.
     */
    @Key
    private Boolean completed;

    /**
     * A boxed Integer: an absent key leaves it null, and unboxing it to int without a null check
     * throws NullPointerException.
     */
    @Key
    private Integer stampNumber;

    @Key
    private Integer userStamps;

    @Override
    public StampCard clone() {
        return (StampCard) super.clone();
    }

    public Boolean getCompleted() {
        return completed;
    }

    public DateTime getCompletionTimestamp() {
        return completionTimestamp;
    }

    public DateTime getDeadline() {
        return deadline;
    }

    public Long getFkCard() {
        return fkCard;
    }

    public Long getFkUserMerchant() {
        return fkUserMerchant;
    }

    public Long getId() {
        return id;
    }

    public DateTime getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public Integer getStampNumber() {
        return stampNumber;
    }


    public Integer getUserStamps() {
        return userStamps;
    }

    @Override
    public StampCard set(String fieldName, Object value) {
        return (StampCard) super.set(fieldName, value);
    }

    public StampCard setCompleted(Boolean completed) {
        this.completed = completed;
        return this;
    }

    public StampCard setCompletionTimestamp(DateTime completionTimestamp) {
        this.completionTimestamp = completionTimestamp;
        return this;
    }

    public StampCard setDeadline(DateTime deadline) {
        this.deadline = deadline;
        return this;
    }

    public StampCard setFkCard(Long fkCard) {
        this.fkCard = fkCard;
        return this;
    }

    public StampCard setFkUserMerchant(Long fkUserMerchant) {
        this.fkUserMerchant = fkUserMerchant;
        return this;
    }

    public StampCard setId(Long id) {
        this.id = id;
        return this;
    }

    public StampCard setLastUpdateTimestamp(DateTime lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        return this;
    }

    public StampCard setStampNumber(Integer stampNumber) {
        this.stampNumber = stampNumber;
        return this;
    }


    public StampCard setUserStamps(Integer userStamps) {
        this.userStamps = userStamps;
        return this;
    }

}
