/*
 * Describes one field for an index mapping (name, data type, tokenizer type and size), passed to
 * Storage.addFieldIndex and delFieldIndex; HighLevelStorage.delFieldIndex reads only the name.
 */
package kd.bos.fulltext.storage;

public class FieldIndex {

	private String name;

	private String dataType;

	private String tokenizerType;

	private long fieldSize;

	public FieldIndex(String name, String dataType, String tokenizerType, long fieldSize) {
		this.name = name;
		this.dataType = dataType;
		this.tokenizerType = tokenizerType;
		this.fieldSize = fieldSize;
	}

	public String getName() {
		return name;
	}

	public String getDataType() {
		return dataType;
	}

	public String getTokenizerType() {
		return tokenizerType;
	}

	public long getFieldSize() {
		return fieldSize;
	}
}
