/*
 * Builds an UpdateRequest for index and id, using the caller's type through version 6, otherwise
 * _doc.
 */
package kd.bos.fulltext.storage.highlevel.request;

import org.elasticsearch.action.update.UpdateRequest;

/**
 * 按服务器版本建立的UpdateRequest：6及以下带类型，以上为无类型(_doc)
 */
public class NewUpdateRequest extends UpdateRequest {

	public NewUpdateRequest(String index, String type, String id, Integer version) {
		super(index, version > 6 ? "_doc" : type, id);
	}
}
