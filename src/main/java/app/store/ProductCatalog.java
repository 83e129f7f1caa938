/*
 * Builds Pack objects from a JSON "products" object whose keys run "1", "2", and so on, and stores
 * them by index in packs. isComplete reports whether every pack has been purchased, and updateAll
 * asks each pack's product to fetch its details. Any error while loading is swallowed, which can
 * leave a partial catalog.
 */
package app.store;

import org.json.JSONObject;

import params.ParamMap;

public class ProductCatalog{
    public ParamMap packs;
    public int count = 0;
    public ProductCatalog(JSONObject json){
        // Load the packs from the "products" object
        try{
    packs = new ParamMap();
    JSONObject jsonPacks= null;
    {
        if (json != null) {
            if (json.has("products")) {
                jsonPacks = json.getJSONObject("products");
                if (jsonPacks != null) {
                    loadPacks(jsonPacks);
                }
            }
        }
    }
        }catch (Exception e){

        }
    }
    public boolean isComplete(){
        // Walks the indices 1 to size; an empty catalog counts as complete.
        for(int i=1; i<= packs.size(); i++){
            if( !((Pack)(packs.get(i))).getItem().isPurchased() ){
                return false;
            }
        }
        return true;
    }
    public final void loadPacks(JSONObject list) {
        if(list==null) return;
        try {
            // Keys must run without gaps from "1" up to the object's length. A missing key throws,
            // and the catch below ends loading, keeping the packs added before it.
            for(int i=1; i<= list.length(); i++){ //packs
                if (packs.containsKey("" + i)) {
                    continue;
                }
                JSONObject item = list.getJSONObject(i+"");
                // A missing name defaults to "Previous Pack"; every other field is required, and a
                // missing one throws.
                Pack pack = new Pack(item.has("name")? item.getString("name"):"Previous Pack",
                        item.getString("sku"),
                        item.getJSONArray("output_ids"),
                        item.getString("slot"),
                        item.getString("priceBone"),
                        item.getString("boundingBox"),
                        item.getString("attachmentName")
                        );
                packs.put(i, pack);
            }
        } catch(Exception e){}
    }
    public void updateAll(){
        int i=1;
        while( i <= packs.size() ){
            ((Pack)(packs.get(i))).getItem().fetchDetails();
            i++;
        }
    }
}
