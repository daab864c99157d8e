/*
 * Declares create, read, list, update and delete for POC records; create, update and delete return
 * a document id.
 */
package com.jaltanex.api.poc.service;

import com.jaltanex.api.poc.model.dto.PocDTO;
import com.jaltanex.api.poc.model.entity.PocEntity;
import com.jaltanex.api.poc.model.vo.PocVO;

public interface PocService {
    String createPoc(PocDTO pocDTO);

    PocEntity getPoc(String id);

    PocVO getPocList(PocDTO pocDTO);

    String updatePoc(PocDTO pocDTO);

    String deletePoc(String id);
}
