/*
 * Creates a PutMappingRequest for one index, setting type _doc only when the non-null version
 * exceeds 6.
 */
package kd.bos.fulltext.storage.highlevel.request;

import org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;

/**
 * 按服务器版本建立的PutMappingRequest：6及以下由调用方设置类型，以上为无类型(_doc)
 */
public class NewPutMappingRequest extends PutMappingRequest {

	public NewPutMappingRequest(String index, Integer version) {
		super(index);
		if (version > 6) {
			type("_doc");
		}
	}
}
