package com.ibm.iif.config;

import com.ibm.iif.util.persistence.TextDataManager;
import com.ibm.iif.util.persistence.dto.TextAttributesDto;
import com.ibm.iif.util.persistence.dto.TextDataDto;
import com.ibm.iif.util.persistence.dto.TextStatus;
import com.ibm.iif.util.persistence.dto.TextType;
import com.ibm.swservices.exception.InvalidRequestException;
import com.ibm.swservices.exception.NoRecordException;
import com.ibm.swservices.exception.TransientException;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Get config from the previously defined configuration infrastructure.
 */
public class DbStoreConfigWorker 
    implements IConfigManager {
    private Logger m_log = Logger.getLogger(this.getClass().getName());
    
    /**
     * Creates a new record in the configuration store
     * 
     * @throws InvalidRequestException if all necessary params are not passed
     * @throws TransientException if there are communication and/or DB operation errors 
     */
    public String createConfig(String id, String rbmConfig, String desc) 
    throws InvalidRequestException, TransientException {
        
        // id must be non-empty and rbmConfig non-null (it may be empty); a null desc becomes
        // "Configuration <id>".
        if (id == null || id.length() == 0) {
            throw new InvalidRequestException ("Must specify a Pandid Label");
        }
        if (rbmConfig == null) {
            throw new InvalidRequestException ("Must specify configuration data");
        }
        if(desc==null)
            desc = "Configuration "+id;

        TextDataManager configManager =new TextDataManager();

        TextAttributesDto attribDto = new TextAttributesDto();

        attribDto.setDescription(desc);
        attribDto.setLastUpdate(new Date());
        attribDto.setOwnerId("UNKNOWN");
        attribDto.setRsmDocumentReference(null);
        // The config type marks a config record; getConfig and saveConfig reject records of any
        // other type. The record starts released, at version 1.
        attribDto.setTextStatus(TextStatus.RELEASED_STATUS);
        attribDto.setTextType(TextType.CONFIG_TYPE);
        attribDto.setVersion(1);
        attribDto.setUid(id);

        // Returns the id given back by the store, which callers use rather than the id passed in.
        return configManager.createTextData(attribDto,rbmConfig);
    }

    /**
     * Get Config from the configuration data store and
     * return the actual config data.
     * 
     * @throws InvalidRequestException if all necessary params are not passed
     * @throws NoRecordException if the record found is not a Config
     * @throws TransientException if there are communication and/or DB
     *         operation errors 
     */
    public String getConfig(String pairId) 
    throws InvalidRequestException, NoRecordException, TransientException {
        
        // Only null is rejected here; an empty name goes on to the lookup, unlike createConfig.
        if (pairId == null) {
            throw new InvalidRequestException ("Must specify configuration name");
        }
        
        TextDataManager configManager =new TextDataManager();
        TextDataDto textDataDto = configManager.getTextData(pairId, TextType.CONFIG_TYPE);
        
        // The fetch asks for the config type, yet the returned type is checked again so data of
        // another type is never handed back as config.
        if (textDataDto.getTextType() != TextType.CONFIG_TYPE) {
            throw new NoRecordException( "Record with key " + pairId +
               " not a Config, type is " + textDataDto.getTextType());
        }
        return textDataDto.getTextData();
    }
    
    /**
     * Saves the Config back to the configuration data store
     * 
     * @param pairid - pairId
     * @param updateData - the config data to update the repository entry
     * @throws <code> InvalidRequestException </code> if all necessary params are not passed
     * @throws <code> NoRecordException </code> if the record found is not a Config
     * @throws <code> TransientException </code> if there are communication and/or DB operation errors 
     */
    public void saveConfig(String pairid,String updateData) 
    throws InvalidRequestException, NoRecordException, TransientException {
        // Logged before validation, so a null name is logged as "Save null".
        m_log.info("Save " +pairid);
        if (pairid == null) {
            throw new InvalidRequestException ("Must specify configuration name");
        }
        if (updateData == null || updateData.length() == 0) {
            throw new InvalidRequestException("Must provide new data payload");
        }
        
        TextDataManager configManager =new TextDataManager();

        // The existing record is read first so the type check applies and its other fields are
        // kept; only data, version and owner are changed.
        TextDataDto textDataDto = configManager.getTextData(pairid, TextType.CONFIG_TYPE);
        
        if (textDataDto.getTextType() != TextType.CONFIG_TYPE) {
            throw new NoRecordException( "Record with key " + pairid +
               " not a Config, type is " + textDataDto.getTextType());
        }

        textDataDto.setTextData(updateData);
        textDataDto.setVersion(-1);
        textDataDto.setOwnerId("UNKNOWN");
        configManager.saveTextData(textDataDto);


    }
}
