/*
 * Declares adding, updating, fetching and deleting a client case: adds and updates take the DTO,
 * fetches and deletes take the id.
 */
package com.jaltanex.api.clientcase.service;

import com.jaltanex.api.clientcase.model.ClientCaseContentsDTO;

public interface ClientCaseService {

    public String addClientCase (ClientCaseContentsDTO clientCaseContentsDTO);

    public String updateClientCase (ClientCaseContentsDTO clientCaseContentsDTO);

    public ClientCaseContentsDTO getClientCase (String c_id);

    public String deleteClientCase (String c_id);
}
