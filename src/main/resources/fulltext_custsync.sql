-- 客户同步索引的配置：实体对应的索引、类型与过滤条件
CREATE TABLE IF NOT EXISTS t_fulltext_custsync (
    fid BIGINT NOT NULL PRIMARY KEY,
    FEntityName VARCHAR(100) NOT NULL,
    FIndexName VARCHAR(100) NOT NULL,
    FIndexType VARCHAR(100),
    FFilterName VARCHAR(100),
    FFilterValue VARCHAR(255),
    FIsEnable CHAR(1) DEFAULT '1' NOT NULL
);

-- 客户同步索引的字段配置：属性对应的ES字段，FIsPK为'1'的字段是主键
CREATE TABLE IF NOT EXISTS t_fulltext_custsync_detl (
    FID BIGINT NOT NULL,
    FPropertyName VARCHAR(100) NOT NULL,
    FFieldType VARCHAR(50),
    FESFieldName VARCHAR(100) NOT NULL,
    FIsPK CHAR(1) DEFAULT '0' NOT NULL
);
