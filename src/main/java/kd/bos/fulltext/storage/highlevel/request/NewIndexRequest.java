/*
 * Builds an IndexRequest for index and id, sending the caller's type through version 6, otherwise
 * _doc.
 */
package kd.bos.fulltext.storage.highlevel.request;

import org.elasticsearch.action.index.IndexRequest;

/**
 * 按服务器版本建立的IndexRequest：6及以下带类型，以上为无类型(_doc)
 */
public class NewIndexRequest extends IndexRequest {

	public NewIndexRequest(String index, String type, String id, Integer version) {
		super(index, version > 6 ? "_doc" : type, id);
	}
}
