-- The meta database tables that the module's SQL reads, in their plainest form.
CREATE TABLE IF NOT EXISTS T_META_BIZAPP (FID VARCHAR PRIMARY KEY, FNUMBER VARCHAR, FMASTERID VARCHAR, FTYPE VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN (FID VARCHAR PRIMARY KEY, FBIZAPPID VARCHAR, FISV VARCHAR, FPARENTID VARCHAR,
    FINHERITPATH VARCHAR, FTYPE VARCHAR, FMASTERID VARCHAR, FSUBSYSID VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN_L (FID VARCHAR, FLOCALEID VARCHAR, FDATA VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_ENTITYDESIGN_L (FID VARCHAR, FLOCALEID VARCHAR, FDATA VARCHAR);
CREATE TABLE IF NOT EXISTS t_int_resource_rel (FUNIQUE VARCHAR, FLOCALEID VARCHAR, FTYPE VARCHAR, FRESOURCE VARCHAR);
-- Orgs, org views (number, org function as treetype, default flag) and the org structure of each
-- view (a null or 0 parent is a root), read by the org service.
CREATE TABLE IF NOT EXISTS t_org_org (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FENABLE CHAR(1) DEFAULT '1',
    FISCOMPANY CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_org_viewschema (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FTREETYPE VARCHAR,
    FISDEFAULT CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_org_structure (FVIEWID BIGINT, FORGID BIGINT, FPARENTID BIGINT);
-- Users, their departments (entry rows under the user's id, with an in-charge flag) and settings.
CREATE TABLE IF NOT EXISTS t_sec_user (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS t_sec_userposition (FID BIGINT, FENTRYID BIGINT, FDPTID BIGINT, FISINCHARGE CHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_sec_usersetting (FUSERID BIGINT, FKEY VARCHAR, FVALUE VARCHAR);
-- Coding rules: the entity they number bills of, the org (null or 0: every org), enabled flag.
CREATE TABLE IF NOT EXISTS t_cr_coderule (FID BIGINT PRIMARY KEY, FBIZOBJECTID VARCHAR, FORGID BIGINT, FENABLE CHAR(1) DEFAULT '1');
-- Operation types (OperationTypeCache): the platform's operations with their texts per locale,
-- and the enabled extension operations with their texts and the apps they apply to.
CREATE TABLE IF NOT EXISTS T_BAS_OPERATION (FID BIGINT PRIMARY KEY, FKEY VARCHAR, FNAME VARCHAR, FOPERATIONTYPE VARCHAR,
    FTYPE VARCHAR, FMODELTYPE VARCHAR, FWEBCLASS VARCHAR, FCLASS VARCHAR, FBIZAPP VARCHAR);
CREATE TABLE IF NOT EXISTS T_BAS_OPERATION_L (FID BIGINT, FLOCALEID VARCHAR, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_DM_OPERATION (FID VARCHAR PRIMARY KEY, FNUMBER VARCHAR, FAPPLICATIONRANGE INT, FFORMID VARCHAR,
    FMODELNUMBER VARCHAR, FISV VARCHAR, FFORMSERVICECLASS VARCHAR, FOPSERVICECLASS VARCHAR, FWEBAPICLASS VARCHAR, FENABLE CHAR(1));
CREATE TABLE IF NOT EXISTS T_DM_OPERATION_L (FID VARCHAR, FLOCALEID VARCHAR, FNAME VARCHAR, FDESC VARCHAR);
CREATE TABLE IF NOT EXISTS T_DM_OPERATIONAPP (FID VARCHAR, FBASEDATAID VARCHAR);
-- Dynamic plugins: the plugins and their bindings to an entity's operation and event method.
CREATE TABLE IF NOT EXISTS T_META_DYNPLUGIN (FID VARCHAR PRIMARY KEY, FCLASSNAME VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_DYNPLUGINBIND (FID VARCHAR PRIMARY KEY, FPLUGINID VARCHAR, FFORMNUMBER VARCHAR,
    FOPERATIONKEY VARCHAR, FEVENTMETHOD VARCHAR, FSEQ INT);
-- Runtime metadata, kept by the MetadataService stand-in: each entity's dcxml document with its id,
-- ISV and runtime version, the other kinds of runtime metadata of a number (JSON, by RuntimeMetaType
-- code in FTYPE and an optional key, for example an app by its id with FTYPE 23), the clouds as JSON.
CREATE TABLE IF NOT EXISTS T_META_ENTITYRUNTIME (FNUMBER VARCHAR PRIMARY KEY, FID VARCHAR, FISV VARCHAR, FVERSION VARCHAR, FDATA VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_RUNTIMEDATA (FNUMBER VARCHAR, FTYPE SMALLINT, FKEY VARCHAR, FDATA VARCHAR);
CREATE TABLE IF NOT EXISTS T_META_CLOUD (FID VARCHAR PRIMARY KEY, FDATA VARCHAR);
-- Admin divisions and countries, flex types and their properties.
CREATE TABLE IF NOT EXISTS t_bd_admindivision (FID BIGINT PRIMARY KEY, FNAME VARCHAR, FPARENTID BIGINT, FCOUNTRYID BIGINT);
CREATE TABLE IF NOT EXISTS t_bd_country (FID BIGINT PRIMARY KEY, FNAME VARCHAR);
CREATE TABLE IF NOT EXISTS t_bas_flex_type (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FFORMNUMBER VARCHAR, FFLEXDATATABLE VARCHAR);
CREATE TABLE IF NOT EXISTS t_bas_flex_property (FENTRYID BIGINT PRIMARY KEY, FID BIGINT, FNUMBER VARCHAR, FNAME VARCHAR,
    FVALUETYPE VARCHAR, FVALUESOURCE VARCHAR, FFLEXFIELD VARCHAR, FDATATYPE VARCHAR, FINDEX INT, FDATAMAXLEN INT,
    FASSISTANTTYPE VARCHAR, FSTATUS VARCHAR, FENABLE VARCHAR, FORGFUNC BIGINT, FFILTERCONDITION_TAG VARCHAR, FDISPROPS VARCHAR);
-- The log of plaintext views of masked fields (PrivacyCenterTools.writePlaintextLog): its table and
-- the runtime metadata of its entity privacy_eyeplain_log, which names that table and its columns.
CREATE TABLE IF NOT EXISTS t_privacy_eyeplain_log (FID BIGINT PRIMARY KEY, FOPDATE TIMESTAMP, FOPID BIGINT, FORGID BIGINT,
    FFIELD_DESC VARCHAR, FFIELD_IDENT VARCHAR, FENTITY_NUMBER VARCHAR, FBILLNO VARCHAR, FIP VARCHAR, FOPTYPE CHAR(1),
    FOPTERMINAL CHAR(1));
INSERT INTO T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) SELECT 'privacy_eyeplain_log', 'privacy_eyeplain_log',
    '<MainEntityType><Name>privacy_eyeplain_log</Name><Alias>t_privacy_eyeplain_log</Alias><Properties>
    <PKFieldProp><Name>id</Name><Alias>FID</Alias></PKFieldProp>
    <DateTimeProp><Name>opdate</Name><Alias>FOPDATE</Alias></DateTimeProp>
    <LongProp><Name>opid</Name><Alias>FOPID</Alias></LongProp>
    <LongProp><Name>orgid</Name><Alias>FORGID</Alias></LongProp>
    <TextProp><Name>field_desc</Name><Alias>FFIELD_DESC</Alias></TextProp>
    <TextProp><Name>field_ident</Name><Alias>FFIELD_IDENT</Alias></TextProp>
    <TextProp><Name>entity_number</Name><Alias>FENTITY_NUMBER</Alias></TextProp>
    <TextProp><Name>billno</Name><Alias>FBILLNO</Alias></TextProp>
    <TextProp><Name>ip</Name><Alias>FIP</Alias></TextProp>
    <TextProp><Name>optype</Name><Alias>FOPTYPE</Alias></TextProp>
    <TextProp><Name>opterminal</Name><Alias>FOPTERMINAL</Alias></TextProp>
    </Properties></MainEntityType>'
    WHERE NOT EXISTS (SELECT 1 FROM T_META_ENTITYRUNTIME WHERE FNUMBER = 'privacy_eyeplain_log');
-- The runtime metadata of the platform entities the module's code names: orgs (bos_org, OrgProp's
-- base entity), bill types (bos_billtype, BillTypeProp) and users with their departments (bos_user,
-- the current user's department variables), over the tables above and below.
INSERT INTO T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) SELECT 'bos_org', 'bos_org',
    '<BasedataEntityType><Name>bos_org</Name><Alias>t_org_org</Alias><Properties>
    <PKFieldProp><Name>id</Name><Alias>FID</Alias></PKFieldProp>
    <TextProp><Name>number</Name><Alias>FNUMBER</Alias></TextProp>
    <TextProp><Name>name</Name><Alias>FNAME</Alias></TextProp>
    </Properties></BasedataEntityType>'
    WHERE NOT EXISTS (SELECT 1 FROM T_META_ENTITYRUNTIME WHERE FNUMBER = 'bos_org');
INSERT INTO T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) SELECT 'bos_billtype', 'bos_billtype',
    '<BasedataEntityType><Name>bos_billtype</Name><Alias>t_bas_billtype</Alias><Properties>
    <PKFieldProp><Name>id</Name><Alias>FID</Alias></PKFieldProp>
    <TextProp><Name>number</Name><Alias>FNUMBER</Alias></TextProp>
    <TextProp><Name>name</Name><Alias>FNAME</Alias></TextProp>
    <TextProp><Name>billformid</Name><Alias>FBILLFORMID</Alias></TextProp>
    <TextProp><Name>enable</Name><Alias>FENABLE</Alias></TextProp>
    <TextProp><Name>status</Name><Alias>FSTATUS</Alias></TextProp>
    <BooleanProp><Name>isdefault</Name><Alias>FISDEFAULT</Alias></BooleanProp>
    </Properties></BasedataEntityType>'
    WHERE NOT EXISTS (SELECT 1 FROM T_META_ENTITYRUNTIME WHERE FNUMBER = 'bos_billtype');
INSERT INTO T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) SELECT 'bos_user', 'bos_user',
    '<BasedataEntityType><Name>bos_user</Name><Alias>t_sec_user</Alias><Properties>
    <PKFieldProp><Name>id</Name><Alias>FID</Alias></PKFieldProp>
    <TextProp><Name>number</Name><Alias>FNUMBER</Alias></TextProp>
    <TextProp><Name>name</Name><Alias>FNAME</Alias></TextProp>
    <EntryProp><Name>entryentity</Name><ItemType><EntryType><Name>entryentity</Name><Alias>t_sec_userposition</Alias><Properties>
    <PKFieldProp><Name>id</Name><Alias>FENTRYID</Alias></PKFieldProp>
    <BasedataProp><Name>dpt</Name><Alias>FDPTID</Alias><BaseEntityId>bos_org</BaseEntityId></BasedataProp>
    </Properties></EntryType></ItemType></EntryProp>
    </Properties></BasedataEntityType>'
    WHERE NOT EXISTS (SELECT 1 FROM T_META_ENTITYRUNTIME WHERE FNUMBER = 'bos_user');
-- Bill types (bos_billtype): the bill form each belongs to, enabled flag, status, default flag.
CREATE TABLE IF NOT EXISTS t_bas_billtype (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR, FNAME VARCHAR, FBILLFORMID VARCHAR,
    FENABLE CHAR(1) DEFAULT '1', FSTATUS CHAR(1), FISDEFAULT BOOLEAN DEFAULT FALSE);
