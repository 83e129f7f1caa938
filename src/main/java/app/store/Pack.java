/*
 * Builds a store pack from JSON fields. The sku is wrapped in a ProductInfo, each "key|quantity"
 * output entry goes into a ParamMap, and the comma-separated slot and attachment strings are split
 * into ParamFilters.
 */
package app.store;

import app.iap.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;

import params.ParamFilter;
import params.ParamMap;

public class Pack{
    public ProductInfo item;
    public ParamMap outputIds;
    public ParamFilter slots;
    public ParamFilter attachments;
    public String boundingBox;
    public String priceBone;
    public final String name;
    public Pack(String name, String sku, JSONArray output_ids, String slot, String priceBone, String boundingBox, String attachmentName){
        this.name = name;
        this.item = new ProductInfo(sku);
        this.outputIds = parseOutputIds(output_ids);
        String[] slotsArray = slot.split(",");
        this.slots = new ParamFilter();
        for(int i=0; i< slotsArray.length; i++){
            this.slots.add(slotsArray[i]);
        }
        this.priceBone = priceBone;
        this.boundingBox = boundingBox;
        String[] attachmentArray = attachmentName.split(",");
        this.attachments = new ParamFilter();
        // The bound is the slot count, so attachmentName needs at least as many comma entries as
        // slot. Slot "a,b" with attachment "x" throws ArrayIndexOutOfBoundsException, and extra
        // attachments are ignored.
        for(int j=0; j< slotsArray.length; j++){
            this.attachments.add(attachmentArray[j]);
        }

    }
    public ProductInfo getItem(){
        return item;
    }
    public final ParamMap parseOutputIds(JSONArray outputIds){
        ParamMap outputIdsDict = new ParamMap();
        try {
            for (int i = 0; i < outputIds.length(); i++) {
                String key = outputIds.getString(i);
                // The pipe is escaped because split takes a regex. "coins|100" maps "coins" to the
                // string "100". An entry with no pipe throws an uncaught
                // ArrayIndexOutOfBoundsException.
                String[] keyAndQuantity = key.split("\\|");
                outputIdsDict.put(keyAndQuantity[0], keyAndQuantity[1]);
            }
        } catch(JSONException e){
            // A JSON error stops parsing and returns the entries read so far.
            e.printStackTrace();
        }
        return outputIdsDict;
    }
}
