/*
 * Response body Jackson fills from JSON: a status flag, an error message and the key-value pairs
 * in op, which both map getters flatten into a HashMap keyed by each pair's key.
 */
package com.renvaren.imps.api;

import com.renvaren.imps.model.KeyValueModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseParam {

    private boolean status;
    private String errorMsg;
    private List<KeyValueModel> op = new ArrayList<>();
    HashMap<String,Object> hashMap = new HashMap<>();



    /**
     * Reuses the existing map without clearing it, so entries from earlier calls or setHashMap
     * remain; a later duplicate key overwrites an earlier one.
     */
    public  HashMap<String,Object> getHM(){
        if (op != null && op.size()>0){
            for (int i =0;i<  op.size();i++)
                hashMap.put(op.get(i).getK(),op.get(i).getV());
        }

        return hashMap;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public HashMap<String,Object> getHashMap(){
        // Replaces the field with a fresh map on each call and skips pairs whose key or value is
        // null; op [(a,1),(b,null),(a,2)] yields {a=2}.
        hashMap = new HashMap<>();
        if (op != null && op.size()>0){
            for (int i =0; i < op.size(); i++) {
                try {
                    if (op.get(i).getK() != null && op.get(i).getV()!= null)
                        hashMap.put(op.get(i).getK(), op.get(i).getV());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            }

        return hashMap;
    }

    public List<KeyValueModel> getOp() {
        return op;
    }


    public boolean isStatus() {
        return status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public void setOp(List<KeyValueModel> op) {
        this.op = op;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ResponseParam{" +
                "op=" + op +
                ", status=" + status +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
